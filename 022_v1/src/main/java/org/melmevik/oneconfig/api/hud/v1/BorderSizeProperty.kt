/*
 * Binds one Hud's borderSize float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class BorderSizeProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "borderSize", "getBorderSize()F", 0) {
    override fun get(): Any? = (receiver as Hud).borderSize
    /**
     * Long 2 becomes 2.0f; non-numbers fail the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).borderSize = (value as Number).toFloat()
    }
}
