package org.melmevik.design.ui.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/** [ReorderViewport] over a [LazyListState]: slots come from the visible items
 *  of the list's layout info, and scrolling goes through the list state. */
private class ListViewport(private val state: LazyListState) : ReorderViewport {
    override val vertical: Boolean
        get() = state.layoutInfo.orientation == Orientation.Vertical
    override val viewportStart: Int
        get() = state.layoutInfo.viewportStartOffset
    override val viewportEnd: Int
        get() = state.layoutInfo.viewportEndOffset
    override val totalCount: Int
        get() = state.layoutInfo.totalItemsCount
    override val firstIndex: Int
        get() = state.firstVisibleItemIndex
    override val firstOffset: Int
        get() = state.firstVisibleItemScrollOffset

    override fun slots(crossPadding: Float): List<ReorderSlot> {
        val info = state.layoutInfo
        val vertical = info.orientation == Orientation.Vertical
        // The cross axis is the one not scrolled, so a vertical list takes its width.
        val viewport = if (vertical) info.viewportSize.width else info.viewportSize.height
        // Clamp: a slim lazy list's cross size can be below twice its padding.
        val cross = (viewport - 2 * crossPadding).roundToInt().coerceAtLeast(0)
        // Only visible items get slots; off-screen items have none.
        return info.visibleItemsInfo.map { item ->
            if (vertical) {
                // For example, viewport width 100 and padding 8 give cross 84, placed at x = 8.
                ReorderSlot(item.key, item.index, Offset(crossPadding, item.offset.toFloat()), IntSize(cross, item.size))
            } else {
                ReorderSlot(item.key, item.index, Offset(item.offset.toFloat(), crossPadding), IntSize(item.size, cross))
            }
        }
    }

    override fun keepScroll(index: Int, offset: Int) {
        // Takes effect at the next remeasure rather than scrolling at once.
        state.requestScrollToItem(index, offset)
    }

    override fun scrollBy(delta: Float) {
        // Goes around the normal scroll machinery; any unconsumed remainder is dropped.
        state.dispatchRawDelta(delta)
    }
}
