package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Commit a reorder drop: move the row to [dragTargetIndex] and reset drag state. */
internal suspend fun CoroutineScope.onDragEndAction(
    dragTargetIndex: Int,
    state: ListEntriesState,
    draggingIndex: MutableState<Int>,
    dragAccum: MutableState<Float>,
    delta: Float,
) {
    // Dropping back on the starting row skips the move; -1 then marks that no row is being
    // dragged.
    if (dragTargetIndex != draggingIndex.value) state.move(draggingIndex.value, dragTargetIndex)
    draggingIndex.value = -1
    dragAccum.value = 0f
}
