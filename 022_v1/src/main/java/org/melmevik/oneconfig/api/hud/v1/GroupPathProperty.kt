/*
 * Binds one Hud's groupPath string to a mutable property reference with untyped get and set.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class GroupPathProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "groupPath", "getGroupPath()Ljava/lang/String;", 0) {
    override fun get(): Any? = (receiver as Hud).groupPath
    /**
     * Requires a non-null String; null fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).groupPath = value as String
    }
}
