/*
 * Binds one Hud's shadowOffsetX float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShadowOffsetXProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "shadowOffsetX", "getShadowOffsetX()F", 0) {
    override fun get(): Any? = (receiver as Hud).shadowOffsetX
    /**
     * Int -1 stores -1.0f; non-numbers fail the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).shadowOffsetX = (value as Number).toFloat()
    }
}
