/*
 * Exposes one Hud's textChroma flag as a bound mutable property reference, with get and set
 * casting the receiver to Hud.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class TextChromaRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, Hud::class.java, "textChroma", "getTextChroma()Z", 0) {
    override fun get(): Any? {
        return (receiver as Hud).textChroma
    }

    /**
     * A null or non-Boolean value fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).textChroma = value as Boolean
    }
}
