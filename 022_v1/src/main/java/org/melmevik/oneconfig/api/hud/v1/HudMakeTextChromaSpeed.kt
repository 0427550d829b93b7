/*
 * Bound, mutable reference to a Hud's textChromaSpeed: set converts any Number to Float before
 * storing, so a Double 0.5 becomes 0.5f.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeTextChromaSpeed(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "textChromaSpeed",
    "getTextChromaSpeed()F",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).textChromaSpeed
    }

    override fun set(value: Any?) {
        (receiver as Hud).textChromaSpeed = (value as Number).toFloat()
    }
}
