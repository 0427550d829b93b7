/*
 * Bound, mutable reference to a Hud's showBackground flag: get returns the receiver's value, and
 * set stores a Boolean, throwing on any other type.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeShowBackground(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "showBackground",
    "getShowBackground()Z",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).showBackground
    }

    override fun set(value: Any?) {
        (receiver as Hud).showBackground = value as Boolean
    }
}
