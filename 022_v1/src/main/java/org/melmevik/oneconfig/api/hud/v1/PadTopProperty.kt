/*
 * Binds one Hud's padTop float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class PadTopProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "padTop", "getPadTop()F", 0) {
    override fun get(): Any? = (receiver as Hud).padTop
    /**
     * Any Number is accepted, e.g. Int 1 stores 1.0f.
     */
    override fun set(value: Any?) {
        (receiver as Hud).padTop = (value as Number).toFloat()
    }
}
