package org.melmevik.oneconfig.api.ui.v1.keybind

/**
 * Helpers for keybinds. Its companion is where the platform's helpers are added as extensions (the game's key
 * mappings as keybind properties: `KeybindHelper.vanillaProperty(keyMapping)`).
 */
class KeybindHelper {
    companion object
}
