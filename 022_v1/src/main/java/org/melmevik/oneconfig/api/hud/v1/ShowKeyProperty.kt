/*
 * Binds one Hud's showKey int to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShowKeyProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "showKey", "getShowKey()I", 0) {
    override fun get(): Any? = (receiver as Hud).showKey
    /**
     * Float 3.6 stores 3, since toInt truncates.
     */
    override fun set(value: Any?) {
        (receiver as Hud).showKey = (value as Number).toInt()
    }
}
