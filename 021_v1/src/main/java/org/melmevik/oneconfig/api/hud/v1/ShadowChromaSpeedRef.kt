/*
 * Exposes one Hud's shadowChromaSpeed Float as a bound mutable property reference, with get and
 * set casting the receiver to Hud.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ShadowChromaSpeedRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, Hud::class.java, "shadowChromaSpeed", "getShadowChromaSpeed()F", 0) {
    override fun get(): Any? {
        return (receiver as Hud).shadowChromaSpeed
    }

    /**
     * Any Number is accepted and converted, so Int 2 stores 2.0f.
     */
    override fun set(value: Any?) {
        (receiver as Hud).shadowChromaSpeed = (value as Number).toFloat()
    }
}
