/*
 * Binds one Hud's toggleKeybind to a mutable property reference, so generic code can read or
 * replace that keybind object.
 */
package org.melmevik.oneconfig.api.hud.v1

import kotlin.jvm.internal.MutablePropertyReference0Impl

import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind

private class ToggleKeybindProperty(private val receiver: Hud) : MutablePropertyReference0Impl(receiver, Hud::class.java, "toggleKeybind", "getToggleKeybind()L" + "org/polyfrost/oneconfig/api/ui/v1/keybind/OneConfigKeybind" + ";", 0) {
    /**
     * Reads the receiver on each call, so it returns the current keybind.
     */
    override fun get(): Any? = (receiver as Hud).toggleKeybind
    /**
     * Only a OneConfigKeybind passes; null fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as Hud).toggleKeybind = value as OneConfigKeybind
    }
}
