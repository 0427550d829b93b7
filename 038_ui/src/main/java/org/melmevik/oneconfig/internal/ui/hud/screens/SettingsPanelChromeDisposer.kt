/*
 * When its Compose effect is disposed, removes the "settings-panel" rectangle from the shared
 * chrome map, ignoring an already missing key.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

private class SettingsPanelChromeDisposer(
    private val chromeRects: SnapshotStateMap<String, HudEditorOverlay.Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        chromeRects.remove("settings-panel")
    }
}
