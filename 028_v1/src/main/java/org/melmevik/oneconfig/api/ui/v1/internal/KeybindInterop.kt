/*
 * Gives Java callers a static ConfigKeybind factory that takes every constructor argument
 * explicitly.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.keybind.ConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind

/**
 * Stable Java entry point for Kotlin default parameters in [ConfigKeybind].
 */
@ExperimentalOneConfigUiApi
object KeybindInterop {
    /**
     * JvmStatic lets Java call this without INSTANCE; all five values go to the constructor
     * unchanged.
     */
    @JvmStatic
    fun configKeybind(
        keybind: OneConfigKeybind,
        title: String,
        path: String,
        modId: String,
        modTitle: String,
    ): ConfigKeybind = ConfigKeybind(keybind, title, path, modId, modTitle)
}
