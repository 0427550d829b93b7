/*
 * Holds one item's key, index, top-left offset and size; bounds rebuilds their rectangle on every
 * read.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize

class ReorderSlot(
    val key: Any,
    val index: Int,
    val offset: Offset,
    val size: IntSize,
) {
    val bounds: Rect get() = Rect(offset, size.toSize())
}
