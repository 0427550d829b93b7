package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize

/** Measured geometry of one item slot in the container's own coordinate space. */
class ReorderSlot internal constructor(
    val key: Any,
    val index: Int,
    /** Top-left corner, relative to the reorderable container. */
    val offset: Offset,
    /** Measured size. */
    val size: IntSize,
) {
    /**
     * Built on each read, e.g. offset (10, 20) and size 30×40 give Rect(10, 20, 40, 60).
     */
    val bounds: Rect get() = Rect(offset, size.toSize())
}
