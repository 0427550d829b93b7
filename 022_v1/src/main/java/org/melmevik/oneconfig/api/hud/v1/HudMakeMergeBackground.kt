/*
 * Bound, mutable reference to a Hud's mergeBackground flag, read and written through the receiver
 * given at construction, which must be a Hud.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeMergeBackground(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "mergeBackground",
    "getMergeBackground()Z",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).mergeBackground
    }

    override fun set(value: Any?) {
        (receiver as Hud).mergeBackground = value as Boolean
    }
}
