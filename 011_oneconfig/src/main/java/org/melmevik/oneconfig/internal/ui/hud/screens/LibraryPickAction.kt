package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import org.melmevik.oneconfig.api.hud.v1.Hud

/** [addOrSelectFromLibrary] with the island state bound. */
internal fun libraryPickAction(
    lastLibraryPicks: HashMap<Class<*>, Hud>,
    libraryFilter: MutableState<LibraryFilter>,
    selectedHuds: MutableState<Set<Hud>>,
    libraryVisible: MutableState<Boolean>,
    pendingLibraryScroll: MutableState<String?>,
    libraryModIntent: MutableState<String?>,
    libraryOtherIntent: MutableState<Boolean>,
    showLauncher: Boolean,
    launcherBounds: Array<Rect>,
    panelOpen: MutableState<Boolean>,
): (Hud) -> Unit = { hud ->
    addOrSelectFromLibrary(
        lastLibraryPicks, libraryFilter, selectedHuds, libraryVisible, pendingLibraryScroll,
        libraryModIntent, libraryOtherIntent, showLauncher, launcherBounds, panelOpen, hud,
    )
}
