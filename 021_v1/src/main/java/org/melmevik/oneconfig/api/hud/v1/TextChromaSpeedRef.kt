/*
 * Exposes one Hud's textChromaSpeed Float as a bound mutable property reference, with get and set
 * casting the receiver to Hud.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class TextChromaSpeedRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, Hud::class.java, "textChromaSpeed", "getTextChromaSpeed()F", 0) {
    override fun get(): Any? {
        return (receiver as Hud).textChromaSpeed
    }

    /**
     * Any Number is accepted and converted, so Long 5 stores 5.0f.
     */
    override fun set(value: Any?) {
        (receiver as Hud).textChromaSpeed = (value as Number).toFloat()
    }
}
