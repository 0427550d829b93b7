/*
 * Bound, mutable reference to a Hud's bgColor: set accepts any Number and stores its toInt(), so a
 * Double 1.9 is stored as 1.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeBgColor(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "bgColor",
    "getBgColor()I",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).bgColor
    }

    override fun set(value: Any?) {
        (receiver as Hud).bgColor = (value as Number).toInt()
    }
}
