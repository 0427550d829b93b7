/*
 * Bound, mutable reference to a Hud's textColor: set accepts any Number and stores its toInt(), so
 * a Long 255 becomes the Int 255.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeTextColor(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "textColor",
    "getTextColor()I",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).textColor
    }

    override fun set(value: Any?) {
        (receiver as Hud).textColor = (value as Number).toInt()
    }
}
