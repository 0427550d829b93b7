package org.melmevik.design.ui.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.geometry.Offset

/**
 * This adapts a LazyGridState to the reorder logic. Every value is read live from the current
 * layout.
 */
private class GridViewport(private val state: LazyGridState) : ReorderViewport {
    override val vertical: Boolean get() = state.layoutInfo.orientation == Orientation.Vertical
    override val viewportStart: Int get() = state.layoutInfo.viewportStartOffset
    override val viewportEnd: Int get() = state.layoutInfo.viewportEndOffset
    override val totalCount: Int get() = state.layoutInfo.totalItemsCount
    override val firstIndex: Int get() = state.firstVisibleItemIndex
    override val firstOffset: Int get() = state.firstVisibleItemScrollOffset

    override fun slots(crossPadding: Float): List<ReorderSlot> {
        // Padding is applied along the cross axis.
        val padding = if (vertical) Offset(crossPadding, 0f) else Offset(0f, crossPadding)
        return state.layoutInfo.visibleItemsInfo.map {
            ReorderSlot(
                key = it.key,
                index = it.index,
                offset = Offset(it.offset.x.toFloat(), it.offset.y.toFloat()) + padding,
                size = it.size,
            )
        }
    }

    /**
     * The requested position takes effect on the next measure pass.
     */
    override fun keepScroll(index: Int, offset: Int) = state.requestScrollToItem(index, offset)

    /**
     * The amount actually consumed is ignored, so at list edges part of the delta is dropped.
     */
    override fun scrollBy(delta: Float) {
        state.dispatchRawDelta(delta)
    }
}
