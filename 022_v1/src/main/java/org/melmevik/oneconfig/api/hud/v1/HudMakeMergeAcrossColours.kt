/*
 * Bound, mutable reference to a Hud's mergeAcrossColours flag: get reads the receiver's current
 * value, and set writes a Boolean back to that same Hud.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeMergeAcrossColours(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "mergeAcrossColours",
    "getMergeAcrossColours()Z",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).mergeAcrossColours
    }

    override fun set(value: Any?) {
        (receiver as Hud).mergeAcrossColours = value as Boolean
    }
}
