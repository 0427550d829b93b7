/*
 * Binds one Hud's borderChroma flag to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class BorderChromaProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "borderChroma", "getBorderChroma()Z", 0) {
    override fun get(): Any? = (receiver as Hud).borderChroma
    /**
     * Non-Boolean or null input fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).borderChroma = value as Boolean
    }
}
