/*
 * Binds one Hud's textBold flag to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class TextBoldProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "textBold", "getTextBold()Z", 0) {
    override fun get(): Any? = (receiver as Hud).textBold
    /**
     * Only a non-null Boolean passes.
     */
    override fun set(value: Any?) {
        (receiver as Hud).textBold = value as Boolean
    }
}
