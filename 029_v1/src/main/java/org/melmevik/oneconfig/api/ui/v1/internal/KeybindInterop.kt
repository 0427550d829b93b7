package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.keybind.ConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind

/**
 * Interop helpers for the keybind API.
 */
@ExperimentalOneConfigUiApi
@InternalOneConfigUiApi
object KeybindInterop {
    /**
     * Assembles a [ConfigKeybind] from the provided keybind and its source metadata.
     *
     * [keybind] is the binding itself. [title], [path], [modId], and [modTitle] identify the configuration option and
     * the mod that owns it.
     */
    @JvmStatic
    fun configKeybind(keybind: OneConfigKeybind, title: String, path: String, modId: String, modTitle: String): ConfigKeybind = ConfigKeybind(
        keybind, title, path, modId, modTitle,
    )
}
