package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope

/**
 * Drops the tour's chrome rect once the tour no longer blocks the editor, and the tour card's rect
 * once no tour step is shown.
 */
private class TourChromeCleanup(
    private val tourBlocksEditor: Boolean,
    private val chromeRects: SnapshotStateMap<String, Rect>,
    private val tourStep: MutableState<HudTourStep?>,
) : suspend CoroutineScope.() -> Unit {
    /**
     * The two checks are independent, so the card's rect can be dropped while the tour rect stays.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // tourBlocksEditor is fixed at construction and is not re-read.
        if (!tourBlocksEditor) {
            chromeRects.remove("tour")
        }

        if (tourStep.value == null) {
            chromeRects.remove("tour-card")
        }
    }
}
