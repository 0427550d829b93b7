/*
 * Binds one Hud's padLeft float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class PadLeftProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "padLeft", "getPadLeft()F", 0) {
    override fun get(): Any? = (receiver as Hud).padLeft
    /**
     * Long 6 stores 6.0f; non-numbers fail the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).padLeft = (value as Number).toFloat()
    }
}
