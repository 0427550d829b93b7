/*
 * Bound, mutable reference to a Hud's mergeDiagonally flag: both get and set cast the stored
 * receiver to Hud, so any other receiver throws.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeMergeDiagonally(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "mergeDiagonally",
    "getMergeDiagonally()Z",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).mergeDiagonally
    }

    override fun set(value: Any?) {
        (receiver as Hud).mergeDiagonally = value as Boolean
    }
}
