/*
 * Binds one Hud's textWeight to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class TextWeightProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "textWeight", "getTextWeight()L" + "org/polyfrost/oneconfig/api/hud/v1/Weight" + ";", 0) {
    override fun get(): Any? = (receiver as Hud).textWeight
    /**
     * Only a Weight instance passes; null or other types fail the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).textWeight = value as Weight
    }
}
