/*
 * Binds one Hud's textUnderline flag to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class TextUnderlineProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "textUnderline", "getTextUnderline()Z", 0) {
    /**
     * Reads the receiver on each call, so it reflects later changes.
     */
    override fun get(): Any? = (receiver as Hud).textUnderline
    override fun set(value: Any?) {
        (receiver as Hud).textUnderline = value as Boolean
    }
}
