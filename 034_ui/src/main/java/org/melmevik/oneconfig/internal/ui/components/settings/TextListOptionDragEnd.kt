package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.MutableState
import org.melmevik.oneconfig.internal.ui.api.settings.TextListOptionData

  // Moves the dragged entry to its target position, saves the new order and clears the drag state.
  internal fun textListOptionDragEnd(
    dragTargetIndex: Int,
    draggingIndex: MutableState<Int>,
    entries: MutableState<List<TextEntry>>,
    data: TextListOptionData,
    regex: Regex,
    dragAccum: MutableState<Float>,
    dragAmount: Float,
  ) {
    // Dropping an entry on its own slot skips rebuilding and saving.
    if (dragTargetIndex != draggingIndex.value) {
        val newList = entries.value.toMutableList()
        val item = newList.removeAt(draggingIndex.value)
        // The target index applies to the list after removal: moving 0 to 2 in [a,b,c] gives
        // [b,c,a].
        newList.add(dragTargetIndex, item)
        entries.value = newList
        data.saveTextListOption(regex, newList)
    }
    // -1 means no entry is being dragged.
    draggingIndex.value = -1
    dragAccum.value = 0f
}
