/*
 * Binds one Hud's staticH float to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class StaticHProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "staticH", "getStaticH()F", 0) {
    override fun get(): Any? = (receiver as Hud).staticH
    /**
     * Int 20 stores 20.0f; any Number is accepted.
     */
    override fun set(value: Any?) {
        (receiver as Hud).staticH = (value as Number).toFloat()
    }
}
