/*
 * Exposes one Hud's shadowOffsetY Float as a bound mutable property reference, with get and set
 * casting the receiver to Hud.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ShadowOffsetYRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, Hud::class.java, "shadowOffsetY", "getShadowOffsetY()F", 0) {
    override fun get(): Any? {
        return (receiver as Hud).shadowOffsetY
    }

    /**
     * Any Number is accepted, so Double 0.5 stores 0.5f.
     */
    override fun set(value: Any?) {
        (receiver as Hud).shadowOffsetY = (value as Number).toFloat()
    }
}
