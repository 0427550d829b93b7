/*
 * Exposes one Hud's textColor Int as a bound mutable property reference, with get and set casting
 * the receiver to Hud.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class TextColorRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, Hud::class.java, "textColor", "getTextColor()I", 0) {
    override fun get(): Any? {
        return (receiver as Hud).textColor
    }

    /**
     * Any Number is accepted, and toInt keeps a Long's low 32 bits, so 4294967295 stores -1.
     */
    override fun set(value: Any?) {
        (receiver as Hud).textColor = (value as Number).toInt()
    }
}
