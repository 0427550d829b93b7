/*
 * Bound, mutable reference to a Hud's keepBgWhenHidden flag; set casts its argument to Boolean, so
 * a null or non-Boolean value throws instead of being stored.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HudMakeKeepBgWhenHidden(receiver: Any) : MutablePropertyReference0Impl(
    receiver,
    Hud::class.java,
    "keepBgWhenHidden",
    "getKeepBgWhenHidden()Z",
    0
) {
    override fun get(): Any {
        return (receiver as Hud).keepBgWhenHidden
    }

    override fun set(value: Any?) {
        (receiver as Hud).keepBgWhenHidden = value as Boolean
    }
}
