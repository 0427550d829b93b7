/*
 * Binds one Hud's alignment to a mutable property reference, so generic code can read or replace
 * it through untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

import org.melmevik.compose.layout.PolyAlign

private class AlignmentProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "alignment", "getAlignment()L" + "org/melmevik/compose/layout/PolyAlign" + ";", 0) {
    override fun get(): Any? = (receiver as Hud).alignment
    /**
     * Only a PolyAlign passes; null or other types fail the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).alignment = value as PolyAlign
    }
}
