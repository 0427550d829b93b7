/*
 * Binds one Hud's padRight float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class PadRightProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "padRight", "getPadRight()F", 0) {
    override fun get(): Any? = (receiver as Hud).padRight
    /**
     * Double 2.5 stores 2.5f; null input fails.
     */
    override fun set(value: Any?) {
        (receiver as Hud).padRight = (value as Number).toFloat()
    }
}
