/*
 * Binds one Hud's font to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class FontProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "font", "getFont()L" + "org/polyfrost/oneconfig/api/hud/v1/Font" + ";", 0) {
    override fun get(): Any? = (receiver as Hud).font
    /**
     * Only a Font instance passes; other values fail the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).font = value as Font
    }
}
