/*
 * Binds one Hud's customScale float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class CustomScaleProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "customScale", "getCustomScale()F", 0) {
    override fun get(): Any? = (receiver as Hud).customScale
    /**
     * Accepts any Number, e.g. Double 1.25 stores 1.25f.
     */
    override fun set(value: Any?) {
        (receiver as Hud).customScale = (value as Number).toFloat()
    }
}
