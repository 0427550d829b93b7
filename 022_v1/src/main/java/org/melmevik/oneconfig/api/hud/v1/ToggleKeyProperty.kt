/*
 * Binds one Hud's toggleKey int to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ToggleKeyProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "toggleKey", "getToggleKey()I", 0) {
    override fun get(): Any? = (receiver as Hud).toggleKey
    /**
     * Float 5.5 stores 5, since toInt truncates.
     */
    override fun set(value: Any?) {
        (receiver as Hud).toggleKey = (value as Number).toInt()
    }
}
