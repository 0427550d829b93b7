package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.keybind.ConfigKeybind

/** View of UI keybind registration. */
@ExperimentalOneConfigUiApi
interface OneConfigUIKeybindBridge {
    /** All known [ConfigKeybind] instances. */
    fun configKeybinds(): List<ConfigKeybind>
}
