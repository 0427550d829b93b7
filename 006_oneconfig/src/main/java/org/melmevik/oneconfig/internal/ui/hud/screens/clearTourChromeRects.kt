package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

/**
 * Drops the tour's chrome rectangle when the tour no longer blocks the editor, and the tour card's
 * rectangle when there is no current tour step.
 */
internal fun clearTourChromeRects(
    tourBlocksEditor: Boolean,
    chromeRects: SnapshotStateMap<String, Rect>,
    tourStep: MutableState<HudTourStep?>,
) {
    // Removing an absent key does nothing, so both checks can run on every pass.
    if (!tourBlocksEditor) chromeRects.remove("tour")
    if (tourStep.value == null) chromeRects.remove("tour-card")
}
