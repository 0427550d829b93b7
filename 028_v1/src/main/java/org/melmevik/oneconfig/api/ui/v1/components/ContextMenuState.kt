package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The currently-open context menu (null when none is open).
 */
internal class ContextMenuState {
  /**
   * Compose state, so anything reading this recomposes when the open menu changes.
   */
  var open by mutableStateOf<OpenContextMenu?>(null)
}
