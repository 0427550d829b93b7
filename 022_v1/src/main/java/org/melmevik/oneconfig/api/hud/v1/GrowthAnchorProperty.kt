/*
 * Binds one Hud's growthAnchor to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class GrowthAnchorProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "growthAnchor", "getGrowthAnchor()L" + "org/polyfrost/oneconfig/api/hud/v1/HudAnchor" + ";", 0) {
    override fun get(): Any? = (receiver as Hud).growthAnchor
    /**
     * Only a HudAnchor passes; null or any other type fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).growthAnchor = value as HudAnchor
    }
}
