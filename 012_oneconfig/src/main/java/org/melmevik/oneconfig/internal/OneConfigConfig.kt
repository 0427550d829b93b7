package org.melmevik.oneconfig.internal

import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.config.v1.annotations.Include
import org.melmevik.oneconfig.api.config.v1.annotations.Keybind
import org.melmevik.oneconfig.api.config.v1.annotations.Slider
import org.melmevik.oneconfig.api.config.v1.annotations.Switch
import org.melmevik.oneconfig.api.ui.v1.OneConfigUI
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.ui.shell.ShellState

/** OneConfig's own preferences, saved in oneconfig.json like every other config. */
object OneConfigConfig : Config("oneconfig.json", null, "OneConfig", Category.QOL) {
    /** The keybind that opens OneConfig: right shift (GLFW 344) by default. */
    @Keybind(title = "Open OneConfig", category = "Keybinds")
    @JvmField
    var oneConfigKeybind = OneConfigKeybind(intArrayOf(344), null, 0, 0L) { pressed ->
        if (pressed) OneConfigUI.open()
        pressed
    }

    /** The keybind that opens and closes the command palette on the main screen (unbound until the player binds it). */
    @Keybind(title = "Open the command palette", category = "Keybinds")
    @JvmField
    var paletteKeybind = OneConfigKeybind(intArrayOf(), null, 0, 0L) { pressed -> ShellState.handlePaletteKeybind(pressed) }

    /** Whether a toast tells which profile a profile's keybind switched to. */
    @Switch(title = "Toast on profile switch", category = "Profiles")
    @JvmField
    var profileSwitchToast = true

    /** Whether a page opens with its search field focused, so typing searches right away. */
    @Include
    @JvmField
    var instantSearch = false

    /** Whether option rows show their "more actions" button (reset, copy ...) beside the widget. */
    @Include
    @JvmField
    var showOptionActionButtons = true

    /** How many typing mistakes a search still forgives (0: the text must contain the query). */
    @Slider(title = "Search typo tolerance", min = 0f, max = 3f, step = 1f, category = "Search")
    @JvmField
    var searchDistance = 1
}
