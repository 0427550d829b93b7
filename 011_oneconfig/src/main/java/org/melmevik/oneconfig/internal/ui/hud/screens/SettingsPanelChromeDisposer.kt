package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect

/** Removes the settings panel's chrome rect when it leaves composition. */
private class SettingsPanelChromeDisposer(
    private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        // Removing a key that is absent does nothing, so disposing twice has no further effect.
        chromeRects.remove("settings-panel")
    }
}
