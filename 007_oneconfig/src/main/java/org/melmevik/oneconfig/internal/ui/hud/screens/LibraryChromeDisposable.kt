/*
 * When the owning effect is disposed, removes both the library and library-icons entries from the
 * shared chrome rect map, so stale bounds do not remain.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

class LibraryChromeDisposable(private val chromeRects: SnapshotStateMap<String, Rect>) : DisposableEffectResult {
	override fun dispose() {
		chromeRects -= "library"
		chromeRects -= "library-icons"
	}
}
