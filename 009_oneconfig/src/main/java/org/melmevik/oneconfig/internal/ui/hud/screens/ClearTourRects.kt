package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

// Drop the measured tour anchor / card rects when those elements aren't showing, so a stale rect isn't used after
// they vanished.
internal fun clearTourRects(
	tourBlocksEditor: Boolean,
	chromeRects: SnapshotStateMap<String, Rect>,
	tourStep: MutableState<HudTourStep?>,
) {
	if (!tourBlocksEditor) chromeRects.remove("tour")
	// The card rect depends only on whether a tour step is set, not on tourBlocksEditor.
	if (tourStep.value == null) chromeRects.remove("tour-card")
}
