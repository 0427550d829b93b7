/*
 * Binds one Hud's textAlign int to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class TextAlignProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "textAlign", "getTextAlign()I", 0) {
    override fun get(): Any? = (receiver as Hud).textAlign
    /**
     * Double 2.2 stores 2, since toInt truncates.
     */
    override fun set(value: Any?) {
        (receiver as Hud).textAlign = (value as Number).toInt()
    }
}
