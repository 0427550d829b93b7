/*
 * Drops tour chrome rects that no longer apply: the tour rect once the tour stops blocking the
 * editor, and the tour-card rect once no step is shown.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

internal suspend fun updateTourChromeRects(
	tourBlocksEditor: Boolean,
	chromeRects: SnapshotStateMap<String, Rect>,
	tourStep: MutableState<HudTourStep?>,
) {
	if (!tourBlocksEditor) {
		chromeRects -= "tour"
	}
	if (tourStep.value == null) {
		chromeRects -= "tour-card"
	}
}
