/*
 * Bound, mutable reference to a Hud's bgChromaSpeed: set accepts any Number and stores its
 * toFloat(), so an Int 2 is stored as 2.0f.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeBgChromaSpeed(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "bgChromaSpeed",
    "getBgChromaSpeed()F",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).bgChromaSpeed
    }

    override fun set(value: Any?) {
        (receiver as Hud).bgChromaSpeed = (value as Number).toFloat()
    }
}
