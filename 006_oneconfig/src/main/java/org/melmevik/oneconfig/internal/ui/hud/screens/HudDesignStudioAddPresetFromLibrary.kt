/*
 * Wraps the studio's library state into a two-argument callback. It takes a preset and a placement
 * function that maps each Hud to a pair of floats, and forwards the captured state and both
 * arguments to addPresetFromLibrary.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudPreset

/** Binds the studio's library state to [addPresetFromLibrary], leaving the preset and its placement open. */
internal object HudDesignStudioAddPresetFromLibrary {
    /**
     * Every state argument is a MutableState holder captured by reference, so the callback reads
     * its current values at call time rather than when it is created.
     */
    operator fun invoke(
        selectedHuds: MutableState<Set<Hud>>,
        panelOpen: MutableState<Boolean>,
        libraryVisible: MutableState<Boolean>,
        pendingLibraryScroll: MutableState<String?>,
        libraryModIntent: MutableState<String?>,
        libraryOtherIntent: MutableState<Boolean>,
        libraryFilter: MutableState<LibraryFilter?>,
    ): (HudPreset, (Hud) -> Pair<Float, Float>) -> Unit = { definition, placement ->
        addPresetFromLibrary(
            selectedHuds,
            panelOpen,
            libraryVisible,
            pendingLibraryScroll,
            libraryModIntent,
            libraryOtherIntent,
            libraryFilter,
            definition,
            placement,
        )
    }
}
