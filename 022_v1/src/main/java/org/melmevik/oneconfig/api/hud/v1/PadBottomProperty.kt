/*
 * Binds one Hud's padBottom float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class PadBottomProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "padBottom", "getPadBottom()F", 0) {
    override fun get(): Any? = (receiver as Hud).padBottom
    /**
     * Int 4 stores 4.0f; any Number is accepted.
     */
    override fun set(value: Any?) {
        (receiver as Hud).padBottom = (value as Number).toFloat()
    }
}
