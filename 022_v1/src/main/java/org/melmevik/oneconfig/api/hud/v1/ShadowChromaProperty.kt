/*
 * Binds one Hud's shadowChroma flag to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShadowChromaProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "shadowChroma", "getShadowChroma()Z", 0) {
    override fun get(): Any? = (receiver as Hud).shadowChroma
    /**
     * Non-Boolean or null input fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).shadowChroma = value as Boolean
    }
}
