package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

// Clear our chrome rect whenever this panel leaves the composition.
internal class HudLibraryDisposable(
  private val chromeRects: SnapshotStateMap<String, Rect>
) : DisposableEffectResult {

  /**
   * Only the "library" entry is removed, so rects under other keys stay in the shared map.
   */
  override fun dispose() {
    chromeRects.remove("library")
  }
}
