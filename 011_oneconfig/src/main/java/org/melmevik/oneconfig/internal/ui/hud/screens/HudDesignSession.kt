package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudManager

/**
 * The HUD editor's session: what is selected, which group is active or entered, and the commands
 * (from keys handled outside the editor's own composition) waiting for the editor to run them.
 * It outlives the editor screen; the screen clears it when it leaves.
 */
object HudDesignSession {
    /** A request for the editor, queued by code outside it. */
    enum class Command { Search }

    private var selection: List<Hud> by mutableStateOf(emptyList())

    /** The selected HUDs. A new selection brings its own group, if it is one (the bar and Ungroup follow it). */
    var activeSelection: List<Hud>
        get() = selection
        set(huds) {
            selection = huds
            activeGroup = groupOf(huds)
        }

    /** The group the selection stands for, when a whole group is selected. */
    var activeGroup: HudGroup? by mutableStateOf(null)

    /** The group the editor has entered: its members move and select one by one. */
    var enteredGroup: HudGroup? by mutableStateOf(null)

    /** Commands waiting for the editor, oldest first. */
    val commands = mutableStateListOf<Command>()

    @JvmName("replaceActiveSelection")
    fun setActiveSelection(huds: List<Hud>) {
        activeSelection = huds
    }

    fun clearCommands() {
        commands.clear()
    }

    /** Takes the search key while the editor is open (it opens the editor's search); true when taken. */
    fun handleSearch(pressed: Boolean): Boolean {
        if (!HudManager.isEditorOpen()) return false
        if (pressed) commands.add(Command.Search)
        return true
    }
}
