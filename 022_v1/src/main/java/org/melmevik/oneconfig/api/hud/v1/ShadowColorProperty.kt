/*
 * Binds one Hud's shadowColor int to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShadowColorProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "shadowColor", "getShadowColor()I", 0) {
    override fun get(): Any? = (receiver as Hud).shadowColor
    /**
     * Any Number is truncated to Int, e.g. Double 9.8 stores 9.
     */
    override fun set(value: Any?) {
        (receiver as Hud).shadowColor = (value as Number).toInt()
    }
}
