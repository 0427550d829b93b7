/*
 * Exposes one Hud's shadowColor Int as a bound mutable property reference, with get and set
 * casting the receiver to Hud.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ShadowColorRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, Hud::class.java, "shadowColor", "getShadowColor()I", 0) {
    override fun get(): Any? {
        return (receiver as Hud).shadowColor
    }

    /**
     * Any Number is accepted, and toInt truncates, so Double 2.9 stores 2.
     */
    override fun set(value: Any?) {
        (receiver as Hud).shadowColor = (value as Number).toInt()
    }
}
