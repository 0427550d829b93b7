/*
 * Binds one Hud's shadowChromaSpeed float to a mutable property reference with untyped get and
 * set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShadowChromaSpeedProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "shadowChromaSpeed", "getShadowChromaSpeed()F", 0) {
    override fun get(): Any? = (receiver as Hud).shadowChromaSpeed
    /**
     * Any Number is converted, e.g. Int 5 stores 5.0f.
     */
    override fun set(value: Any?) {
        (receiver as Hud).shadowChromaSpeed = (value as Number).toFloat()
    }
}
