/*
 * Exposes one Hud's shadowOffsetX Float as a bound mutable property reference, with get and set
 * casting the receiver to Hud.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ShadowOffsetXRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, Hud::class.java, "shadowOffsetX", "getShadowOffsetX()F", 0) {
    override fun get(): Any? {
        return (receiver as Hud).shadowOffsetX
    }

    /**
     * Any Number is accepted, so Int 3 stores 3.0f.
     */
    override fun set(value: Any?) {
        (receiver as Hud).shadowOffsetX = (value as Number).toFloat()
    }
}
