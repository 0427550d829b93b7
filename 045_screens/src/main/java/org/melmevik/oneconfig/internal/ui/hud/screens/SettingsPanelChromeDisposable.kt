/*
 * Once its disposable effect is disposed, removes the "settings-panel" entry from the shared
 * snapshot map, and snapshot readers of that map see the entry gone.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class SettingsPanelChromeDisposable(
    private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        chromeRects.remove("settings-panel")
    }
}
