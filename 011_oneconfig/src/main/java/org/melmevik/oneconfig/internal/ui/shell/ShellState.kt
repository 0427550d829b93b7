/*
 * Routes the search and palette keybinds to the shared shell controller and exposes its search
 * text as a plain property. Each handler returns true only when it consumed the press. Both return
 * false while a keybind is being recorded, which leaves the press unconsumed.
 */
package org.melmevik.oneconfig.internal.ui.shell

import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.internal.ui.hud.screens.HudDesignSession
import org.melmevik.oneconfig.internal.ui.keybind.KeybindRecordingBus

object ShellState {

    var searchQuery: String
        get() = ShellController.shared.search.query
        set(value) { ShellController.shared.search.update(value) }

    @JvmStatic
    fun handleSearchKeybind(pressed: Boolean): Boolean {
        if (KeybindRecordingBus.isRecording()) return false
        // An active HUD design session gets the search key first; when it handles the key, the
        // shell does nothing.
        if (HudDesignSession.handleSearch(pressed)) return true

        // Otherwise focus the search bar with its text selected, so typing replaces it.
        if (pressed && HudManager.isConfigUiOpen) {
            ShellController.shared.search.requestFocus(SearchFocus.SelectAll)
            return true
        }
        return false
    }

    @JvmStatic
    fun handlePaletteKeybind(pressed: Boolean): Boolean {
        if (KeybindRecordingBus.isRecording()) return false
        if (pressed && HudManager.isConfigUiOpen && !HudManager.isEditorOpen()) {
            val s = ShellController.shared
            // In the minimal layout the toggle is skipped and the press stays unconsumed.
            if (s.layout.minimal) return false
            s.palette.toggle()
            return true
        }
        return false
    }
}
