package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

  // Marks the entry at [index] as dragged and resets the accumulated drag distance.
  internal fun textListOptionDragStart(
    index: Int,
    draggingIndex: MutableState<Int>,
    dragAccum: MutableState<Float>,
    lastTickIndex: MutableState<Int>,
    offset: Offset,
  ) {
    draggingIndex.value = index
    // Distance left over from an earlier drag must not carry into this one.
    dragAccum.value = 0f
    lastTickIndex.value = index
}
