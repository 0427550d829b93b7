/*
 * When its Compose effect is disposed, drops the "library" entry from the shared chrome rectangle
 * map; a missing key is ignored.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

private class LibraryChipChromeDisposer(
    private val chromeRects: SnapshotStateMap<String, HudEditorOverlay.Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        chromeRects.remove("library")
    }
}
