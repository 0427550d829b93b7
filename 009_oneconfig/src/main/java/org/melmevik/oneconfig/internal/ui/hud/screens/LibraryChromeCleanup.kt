package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

// The library panel and its sidebar own two chrome rects ("library" and "library-icons") — clear both when the panel
// leaves composition.
private class LibraryChromeCleanup(
	private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
	override fun dispose() {
		// Each key is removed on its own; an absent one is skipped without error.
		chromeRects.remove("library")
		chromeRects.remove("library-icons")
	}
}
