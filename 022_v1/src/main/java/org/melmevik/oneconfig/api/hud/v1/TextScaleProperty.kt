/*
 * Binds one Hud's textScale float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class TextScaleProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "textScale", "getTextScale()F", 0) {
    override fun get(): Any? = (receiver as Hud).textScale
    /**
     * Int 2 stores 2.0f; any Number is accepted.
     */
    override fun set(value: Any?) {
        (receiver as Hud).textScale = (value as Number).toFloat()
    }
}
