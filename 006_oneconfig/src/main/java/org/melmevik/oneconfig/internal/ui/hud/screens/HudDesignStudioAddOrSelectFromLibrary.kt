/*
 * Wraps the studio's library state into one callback that takes a HUD, so callers can pass a
 * single function instead of ten state arguments. Each call hands the captured state and the HUD,
 * unchanged and in this order, to addOrSelectFromLibrary.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

import java.util.HashMap

import org.melmevik.oneconfig.api.hud.v1.Hud

/** Binds the studio's library state to [addOrSelectFromLibrary], leaving the picked HUD open. */
internal object HudDesignStudioAddOrSelectFromLibrary {
    /**
     * The MutableState holders and the launcherBounds array are captured by reference, so each
     * call sees their current contents. showLauncher is a plain Boolean, so its value is fixed
     * when invoke runs.
     */
    operator fun invoke(
        lastLibraryPicks: HashMap<Class<*>, Hud?>,
        libraryFilter: MutableState<LibraryFilter?>,
        selectedHuds: MutableState<Set<Hud>>,
        libraryVisible: MutableState<Boolean>,
        pendingLibraryScroll: MutableState<String?>,
        libraryModIntent: MutableState<String?>,
        libraryOtherIntent: MutableState<Boolean>,
        showLauncher: Boolean,
        launcherBounds: Array<Rect?>,
        panelOpen: MutableState<Boolean>,
    ): (Hud) -> Unit = { h ->
        addOrSelectFromLibrary(
            lastLibraryPicks,
            libraryFilter,
            selectedHuds,
            libraryVisible,
            pendingLibraryScroll,
            libraryModIntent,
            libraryOtherIntent,
            showLauncher,
            launcherBounds,
            panelOpen,
            h,
        )
    }
}
