/*
 * Bound, mutable reference to a Hud's textChroma flag: get reads it from the receiver, and set
 * casts its argument to Boolean before writing.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeTextChroma(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "textChroma",
    "getTextChroma()Z",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).textChroma
    }

    override fun set(value: Any?) {
        (receiver as Hud).textChroma = value as Boolean
    }
}
