/*
 * On dispose, removes both tour entries, tour and tour-card, from the shared chrome rect map so
 * neither keeps stale bounds.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

class TourChromeDisposable(private val chromeRects: SnapshotStateMap<String, Rect>) : DisposableEffectResult {
	override fun dispose() {
		chromeRects -= "tour"
		chromeRects -= "tour-card"
	}
}
