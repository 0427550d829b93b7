package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

// This panel only owns the "library" chrome rect — clear it when the panel leaves composition.
private class LibraryChromeOnlyCleanup(
	private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
	override fun dispose() {
		// Leaves any "library-icons" rect untouched, since this panel doesn't own it.
		chromeRects.remove("library")
	}
}
