/*
 * Binds one Hud's showShadow flag to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class ShowShadowProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "showShadow", "getShowShadow()Z", 0) {
    override fun get(): Any? = (receiver as Hud).showShadow
    /**
     * Only a non-null Boolean passes the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).showShadow = value as Boolean
    }
}
