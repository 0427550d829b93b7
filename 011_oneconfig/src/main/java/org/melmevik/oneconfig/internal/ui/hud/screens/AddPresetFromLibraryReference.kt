/*
 * Wraps the screen's seven library state holders in a two-argument function value. Each call hands
 * addPresetFromLibrary the same MutableState objects, not snapshots of their values, along with
 * the given preset and placement function.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudPreset

/**
 * Function reference that forwards a library preset and its placement function, together with the
 * captured screen state, to [addPresetFromLibrary].
 */
private class AddPresetFromLibraryReference(
    private val selectedHuds: MutableState<Set<Hud>>,
    private val panelOpen: MutableState<Boolean>,
    private val libraryVisible: MutableState<Boolean>,
    private val pendingLibraryScroll: MutableState<String>,
    private val libraryModIntent: MutableState<String>,
    private val libraryOtherIntent: MutableState<Boolean>,
    private val libraryFilter: MutableState<LibraryFilter>,
) : (HudPreset, (Hud) -> Pair<Float, Float>) -> Unit {
    /**
     * Returns whatever addPresetFromLibrary yields, which must be Unit for this override to match
     * the function type.
     */
    override fun invoke(
        src: HudPreset,
        position: (Hud) -> Pair<Float, Float>,
    ) = addPresetFromLibrary(
        selectedHuds, panelOpen, libraryVisible, pendingLibraryScroll, libraryModIntent,
        libraryOtherIntent, libraryFilter, src, position,
    )
}
