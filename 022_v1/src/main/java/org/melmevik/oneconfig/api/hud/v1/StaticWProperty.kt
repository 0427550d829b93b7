/*
 * Binds one Hud's staticW float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class StaticWProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "staticW", "getStaticW()F", 0) {
    override fun get(): Any? = (receiver as Hud).staticW
    /**
     * Long 40 stores 40.0f; non-numbers fail the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).staticW = (value as Number).toFloat()
    }
}
