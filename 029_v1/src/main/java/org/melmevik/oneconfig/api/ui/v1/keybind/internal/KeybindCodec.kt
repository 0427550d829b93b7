package org.melmevik.oneconfig.api.ui.v1.keybind.internal

/** Turns the game's names of keys and mouse buttons ("key.keyboard.a", "key.mouse.left") into their codes. */
interface KeybindCodec {
    /** The key code of the key named [name]; null when the game knows no such key. */
    fun keyCode(name: String): Int?

    /** The button number of the mouse button named [name]; null when the game knows no such button. */
    fun mouseButton(name: String): Int?
}
