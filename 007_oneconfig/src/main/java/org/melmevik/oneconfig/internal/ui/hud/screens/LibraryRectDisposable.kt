/*
 * On dispose, drops only the library entry from the chrome rect map and leaves any library-icons
 * entry in place.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

class LibraryRectDisposable(private val chromeRects: SnapshotStateMap<String, Rect>) : DisposableEffectResult {
	override fun dispose() {
		chromeRects -= "library"
	}
}
