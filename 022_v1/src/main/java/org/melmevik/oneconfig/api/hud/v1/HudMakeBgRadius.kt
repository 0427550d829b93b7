/*
 * Bound, mutable reference to a Hud's bgRadius; the receiver must be a Hud, and set converts any
 * Number with toFloat() before storing it.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeBgRadius(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "bgRadius",
    "getBgRadius()F",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).bgRadius
    }

    override fun set(value: Any?) {
        (receiver as Hud).bgRadius = (value as Number).toFloat()
    }
}
