/*
 * Bound one-argument function reference to a Hud's onToggleKeybind: invoke passes its Boolean
 * straight to that method on the receiver and returns the method's result.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class HudToggleKeybindBind(receiver0: Any) : FunctionReferenceImpl(
    1,
    receiver0,
    Hud::class.java,
    "onToggleKeybind",
    "onToggleKeybind(Z)Z",
    0
), Function1<Boolean, Boolean> {
    override fun invoke(p1: Boolean): Boolean {
        return (receiver as Hud).onToggleKeybind(p1)
    }
}
