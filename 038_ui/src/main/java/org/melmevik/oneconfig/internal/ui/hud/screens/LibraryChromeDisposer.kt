/*
 * When its Compose effect is disposed, removes both the "library" and "library-icons" rectangles
 * from the shared chrome map; absent keys are ignored.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

private class LibraryChromeDisposer(
    private val chromeRects: SnapshotStateMap<String, HudEditorOverlay.Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        chromeRects.remove("library")
        chromeRects.remove("library-icons")
    }
}
