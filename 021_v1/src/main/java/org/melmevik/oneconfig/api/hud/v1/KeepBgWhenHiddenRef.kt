/*
 * Exposes one Hud's keepBgWhenHidden flag as a bound mutable property reference, with get and set
 * casting the receiver to Hud.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class KeepBgWhenHiddenRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, Hud::class.java, "keepBgWhenHidden", "getKeepBgWhenHidden()Z", 0) {
    override fun get(): Any? {
        return (receiver as Hud).keepBgWhenHidden
    }

    /**
     * A null or non-Boolean value fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).keepBgWhenHidden = (value as Boolean)
    }
}
