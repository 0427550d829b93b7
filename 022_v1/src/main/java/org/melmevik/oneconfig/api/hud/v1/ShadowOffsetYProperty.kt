/*
 * Binds one Hud's shadowOffsetY float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShadowOffsetYProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "shadowOffsetY", "getShadowOffsetY()F", 0) {
    override fun get(): Any? = (receiver as Hud).shadowOffsetY
    /**
     * Int 1 stores 1.0f; null or non-numeric input fails.
     */
    override fun set(value: Any?) {
        (receiver as Hud).shadowOffsetY = (value as Number).toFloat()
    }
}
