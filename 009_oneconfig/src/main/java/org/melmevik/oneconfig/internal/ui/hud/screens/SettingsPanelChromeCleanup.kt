package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

// Settings panel chrome rect — cleared when the panel leaves composition.
private class SettingsPanelChromeCleanup(
	private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
	override fun dispose() {
		// Removing an absent key does nothing, so a repeated dispose is harmless.
		chromeRects.remove("settings-panel")
	}
}
