package org.melmevik.oneconfig.api.ui.v1.keybind

/**
 * The modifier mask of a keybind: shift = 1, ctrl = 2, alt = 4, super = 8 (GLFW's bits), and the
 * key codes (GLFW) that set them.
 */
object KeyModifiers {
    const val SHIFT: Byte = 1
    const val CTRL: Byte = 2
    const val ALT: Byte = 4
    const val SUPER: Byte = 8

    /** The mask bit that key [code] sets, or 0 when it is no modifier key. */
    @JvmStatic
    fun of(code: Int): Byte = when (code) {
        340, 344 -> SHIFT
        341, 345 -> CTRL
        342, 346 -> ALT
        343, 347 -> SUPER
        else -> 0
    }

    /** The names of the modifiers set in [mask], in the order Ctrl, Shift, Alt, Super. */
    @JvmStatic
    fun names(mask: Int): List<String> = listOfNotNull(
        "Ctrl".takeIf { mask and CTRL.toInt() != 0 },
        "Shift".takeIf { mask and SHIFT.toInt() != 0 },
        "Alt".takeIf { mask and ALT.toInt() != 0 },
        "Super".takeIf { mask and SUPER.toInt() != 0 },
    )
}
