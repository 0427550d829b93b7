package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudManager

/**
 * Clears the editor session when the design screen leaves the composition: the active selection,
 * active and entered group and the command history. If a move is still in progress, the merge
 * exclusions are cleared and every dragged HUD gets its drag end.
 */
private class EditorSessionDisposer(
    private val moveSource: MutableState<Hud?>,
    private val moveDragged: MutableState<Set<Hud>>,
) : DisposableEffectResult {
    override fun dispose() {
        // HudDesignSession outlives this screen, so its state is reset here.
        HudDesignSession.activeSelection = emptyList()
        HudDesignSession.activeGroup = null
        HudDesignSession.enteredGroup = null
        HudDesignSession.clearCommands()

        // A non-null move source means a drag was still running; without this, merge exclusions
        // stay set and dragged HUDs never get their drag end.
        if (moveSource.value != null) {
            HudManager.mergeExclusions = emptySet()

            // End the drag on every HUD that is still being moved.
            moveDragged.value.forEach { it.onEditorDragEnd() }
        }
    }
}
