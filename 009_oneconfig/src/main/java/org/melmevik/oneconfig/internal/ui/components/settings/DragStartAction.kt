package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

/** A fresh reorder grab: select [index], reset the drag travel and reorder baseline. */
internal suspend fun CoroutineScope.onDragStartAction(
    offset: Offset,
    index: Int,
    draggingIndex: MutableState<Int>,
    dragAccum: MutableState<Float>,
    lastTickIndex: MutableState<Int>,
) {
    draggingIndex.value = index
    dragAccum.value = 0f
    // Reset to the grabbed row so the last index from a previous drag does not carry over.
    lastTickIndex.value = index
}
