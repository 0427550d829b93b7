/*
 * Binds one Hud's textItalic flag to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class TextItalicProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "textItalic", "getTextItalic()Z", 0) {
    override fun get(): Any? = (receiver as Hud).textItalic
    /**
     * Non-Boolean or null input fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).textItalic = value as Boolean
    }
}
