/*
 * Once its disposable effect is disposed, removes the "library" entry from the shared snapshot map
 * of rectangles, so readers of that map stop seeing it.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class LibraryChromeDisposable(
    private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        chromeRects.remove("library")
    }
}
