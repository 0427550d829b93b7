/*
 * Adapts Hud.onToggleKeybind into a one-argument Boolean function tied to a single Hud instance.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference to [Hud.onToggleKeybind].
 */
private class ToggleKeybindFunction(private val receiver: Hud) : FunctionReferenceImpl(1, receiver, Hud::class.java, "onToggleKeybind", "onToggleKeybind(Z)Z", 0), Function1<Boolean, Boolean> {
    /**
     * Passes the flag straight through and returns the receiver's answer unchanged.
     */
    override fun invoke(enabled: Boolean): Boolean = receiver.onToggleKeybind(enabled)
}
