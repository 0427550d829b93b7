/*
 * Binds one Hud's fixedGuiScale float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class FixedGuiScaleProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "fixedGuiScale", "getFixedGuiScale()F", 0) {
    override fun get(): Any? = (receiver as Hud).fixedGuiScale
    /**
     * Int 2 stores 2.0f; null or non-numeric input fails.
     */
    override fun set(value: Any?) {
        (receiver as Hud).fixedGuiScale = (value as Number).toFloat()
    }
}
