package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

// Clear the settings panel chrome rect whenever this panel leaves the composition.
internal class HudSettingsPanelDisposable(
  private val chromeRects: SnapshotStateMap<String, Rect>
) : DisposableEffectResult {

  /**
   * Removing a key that is already gone does nothing, so a repeated dispose is harmless.
   */
  override fun dispose() {
    chromeRects.remove("settings-panel")
  }
}
