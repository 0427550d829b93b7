package org.melmevik.oneconfig.api.ui.v1.keybind

import org.melmevik.oneconfig.api.platform.v1.Platform

/**
 * A key (or mouse button) combination and what it does: [action] gets `true` when the combination is pressed and
 * `false` when released, and returns whether it used the input. Registered with [KeybindManager] to take effect.
 *
 * @property keyCodes the keys that must be held together (GLFW key codes), or null
 * @property mouseBtns the mouse buttons that must be held together (GLFW numbering), or null
 * @property mods the modifier mask that must be held
 * @property durationNanos how long the combination must be held before it fires; 0 at once
 */
open class OneConfigKeybind @JvmOverloads constructor(
    var keyCodes: IntArray?,
    var mouseBtns: IntArray?,
    var mods: Int = 0,
    var durationNanos: Long = 0L,
    val action: (Boolean) -> Boolean,
) {
    /** Key names read from a file that this game does not know, kept so they are saved back unchanged. */
    var unresolvedKeyInputs: List<String>? = null
    var unresolvedMouseInputs: List<String>? = null

    /** Whether key or mouse names read from a file are kept that this game does not know. */
    val hasUnresolvedInputs: Boolean
        get() = unresolvedKeyInputs?.isNotEmpty() == true || unresolvedMouseInputs?.isNotEmpty() == true

    fun isBound(): Boolean = keyCodes?.isNotEmpty() == true || mouseBtns?.isNotEmpty() == true

    /** Whether the keybind is a mouse button alone (no key). */
    val isMousePrimary: Boolean get() = keyCodes.let { it == null || it.isEmpty() } && mouseBtns?.isNotEmpty() == true

    /** The code of the keybind's last input (its mouse button when [isMousePrimary]); -1 when unbound. */
    val boundCode: Int get() = (if (isMousePrimary) mouseBtns else keyCodes)?.lastOrNull() ?: -1

    /** This keybind with other inputs and the same action. */
    fun copyWith(keyCodes: IntArray?, mouseBtns: IntArray?, mods: Int): OneConfigKeybind =
        OneConfigKeybind(keyCodes, mouseBtns, mods, durationNanos, action)

    /** Takes the inputs and hold duration of [other], keeping this keybind's action. */
    fun mergeOverwrite(other: OneConfigKeybind) {
        keyCodes = other.keyCodes?.copyOf()
        mouseBtns = other.mouseBtns?.copyOf()
        mods = other.mods
        durationNanos = other.durationNanos
    }

    /** The combination as the player reads it: modifiers, keys, then mouse buttons, joined with " + ". */
    fun displayName(): String =
        (KeyModifiers.names(mods) + keyCodes.orEmptyList().map(::keyName) + mouseBtns.orEmptyList().map(::mouseName))
            .joinToString(" + ")

    companion object {
        /** The game's name of key [code], or the code itself when the game can't name it. */
        @JvmStatic
        fun keyName(code: Int): String =
            runCatching { Platform.compatibility().keys().keyName(code) }.getOrNull() ?: code.toString()

        private fun mouseName(button: Int): String =
            runCatching { Platform.compatibility().keys().mouseName(button) }.getOrNull() ?: button.toString()

        private fun IntArray?.orEmptyList(): List<Int> = this?.toList() ?: emptyList()
    }
}
