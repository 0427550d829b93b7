/*
 * On effect disposal, saves selection, panel-open flag and category to HudDesignSession, then
 * empties its active selection and clears commands.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

private class SavedStudioStateDisposer(
    private val savedSelection: State<Set<String>>,
    private val savedPanelOpen: State<Boolean>,
    private val savedCategory: State<StudioCategory>,
) : DisposableEffectResult {
    override fun dispose() {
        // Each State is read here, so the saved values are those at disposal, not at effect start.
        HudDesignSession.save(
            savedSelection.value.toList(),
            savedPanelOpen.value,
            savedCategory.value,
        )
        HudDesignSession.setActiveSelection(emptyList())
        HudDesignSession.clearCommands()
    }
}
