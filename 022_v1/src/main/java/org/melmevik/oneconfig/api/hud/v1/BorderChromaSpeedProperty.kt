/*
 * Binds one Hud's borderChromaSpeed float to a mutable property reference with untyped get and
 * set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class BorderChromaSpeedProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "borderChromaSpeed", "getBorderChromaSpeed()F", 0) {
    override fun get(): Any? = (receiver as Hud).borderChromaSpeed
    /**
     * Any Number is converted, e.g. Int 3 stores 3.0f.
     */
    override fun set(value: Any?) {
        (receiver as Hud).borderChromaSpeed = (value as Number).toFloat()
    }
}
