/*
 * Binds one Hud's borderColor int to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class BorderColorProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "borderColor", "getBorderColor()I", 0) {
    override fun get(): Any? = (receiver as Hud).borderColor
    /**
     * Any Number is truncated to Int, e.g. Double 4.7 stores 4.
     */
    override fun set(value: Any?) {
        (receiver as Hud).borderColor = (value as Number).toInt()
    }
}
