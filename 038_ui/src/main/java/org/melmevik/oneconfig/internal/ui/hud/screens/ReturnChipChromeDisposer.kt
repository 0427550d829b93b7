/*
 * On Compose effect disposal, removes the "return-chip" entry from the shared chrome rectangle
 * map; nothing happens if the key is absent.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

private class ReturnChipChromeDisposer(
    private val chromeRects: SnapshotStateMap<String, HudEditorOverlay.Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        chromeRects.remove("return-chip")
    }
}
