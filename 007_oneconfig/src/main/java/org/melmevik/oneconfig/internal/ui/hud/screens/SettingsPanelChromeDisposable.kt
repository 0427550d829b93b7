/*
 * When the owning effect is disposed, removes the settings-panel entry from the shared chrome rect
 * map so it keeps no stale bounds.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

class SettingsPanelChromeDisposable(private val chromeRects: SnapshotStateMap<String, Rect>) : DisposableEffectResult {
	override fun dispose() {
		chromeRects -= "settings-panel"
	}
}
