package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

/** Removes the library window's chrome rect when it leaves composition. */
private class LibraryChromeDisposer(
    private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        // Removing an absent key does nothing, so repeated disposal has no effect.
        chromeRects.remove("library")
    }
}
