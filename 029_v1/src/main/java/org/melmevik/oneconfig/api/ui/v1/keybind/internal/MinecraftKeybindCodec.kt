package org.melmevik.oneconfig.api.ui.v1.keybind.internal

import com.mojang.blaze3d.platform.InputConstants

/** The game's keys ([InputConstants.Key]) for key codes and mouse buttons, and back by name. */
class MinecraftKeybindCodec : KeybindCodec {
    override fun keyCode(name: String): Int? =
        InputConstants.getKey(name).takeIf { it != InputConstants.UNKNOWN && it.type == InputConstants.Type.KEYSYM }?.value

    override fun mouseButton(name: String): Int? =
        InputConstants.getKey(name).takeIf { it.type == InputConstants.Type.MOUSE }?.value

    companion object {
        /** The game's key for key code [code] ([InputConstants.UNKNOWN] for a negative one). */
        @JvmStatic
        fun keysym(code: Int): InputConstants.Key =
            if (code < 0) InputConstants.UNKNOWN else InputConstants.Type.KEYSYM.getOrCreate(code)

        /** The game's key for mouse button [button]. */
        @JvmStatic
        fun mouse(button: Int): InputConstants.Key = InputConstants.Type.MOUSE.getOrCreate(button)
    }
}
