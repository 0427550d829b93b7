package org.melmevik.oneconfig.api.ui.v1.keybind

import org.melmevik.oneconfig.api.platform.v1.Platform

/**
 * A [OneConfigKeybind] that acts only while no screen is open: with a screen open its [action] is not run and the
 * input is left to the screen.
 */
class BindNotInScreen @JvmOverloads constructor(
    keyCodes: IntArray?,
    mouseBtns: IntArray?,
    mods: Int = 0,
    durationNanos: Long = 0L,
    action: (Boolean) -> Boolean,
) : OneConfigKeybind(keyCodes, mouseBtns, mods, durationNanos, { pressed ->
    Platform.screen().current<Any?>() == null && action(pressed)
})
