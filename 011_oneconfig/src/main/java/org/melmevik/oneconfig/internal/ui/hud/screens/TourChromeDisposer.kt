package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

/** Removes the walkthrough's chrome rects when the tour leaves composition. */
private class TourChromeDisposer(
    private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        // Both keys go unconditionally, unlike TourChromeCleanup, which drops each only under its
        // own condition.
        chromeRects.remove("tour")
        chromeRects.remove("tour-card")
    }
}
