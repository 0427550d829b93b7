/*
 * Binds one Hud's borderEnabled flag to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class BorderEnabledProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "borderEnabled", "getBorderEnabled()Z", 0) {
    override fun get(): Any? = (receiver as Hud).borderEnabled
    /**
     * Only a non-null Boolean passes the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).borderEnabled = value as Boolean
    }
}
