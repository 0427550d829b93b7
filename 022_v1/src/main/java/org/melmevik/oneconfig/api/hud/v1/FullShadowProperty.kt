/*
 * Binds one Hud's fullShadow flag to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class FullShadowProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "fullShadow", "getFullShadow()Z", 0) {
    override fun get(): Any? = (receiver as Hud).fullShadow
    /**
     * Non-Boolean or null input fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).fullShadow = value as Boolean
    }
}
