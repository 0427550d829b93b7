package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.geometry.Offset

/**
 * Binds a [LazyGridState] to the reorder engine.
 *
 * `slots()` shifts each visible item's offset by `crossPadding` along the cross axis
 * (x for vertical grids, y for horizontal ones).
 */
private class GridViewport(private val state: LazyGridState) : ReorderViewport {
  override val vertical: Boolean get() = state.layoutInfo.orientation == Orientation.Vertical
  override val viewportStart: Int get() = state.layoutInfo.viewportStartOffset
  override val viewportEnd: Int get() = state.layoutInfo.viewportEndOffset
  override val totalCount: Int get() = state.layoutInfo.totalItemsCount
  override val firstIndex: Int get() = state.firstVisibleItemIndex
  override val firstOffset: Int get() = state.firstVisibleItemScrollOffset

  override fun slots(crossPadding: Float): List<ReorderSlot> {
    val pad = if (vertical) Offset(crossPadding, 0f) else Offset(0f, crossPadding)
    return state.layoutInfo.visibleItemsInfo.map {
      // Item offsets are integer pixels; they become Float so the padding can be added.
      ReorderSlot(it.key, it.index, Offset(it.offset.x.toFloat(), it.offset.y.toFloat()) + pad, it.size)
    }
  }

  /**
   * The new position is applied on the next measure rather than immediately.
   */
  override fun keepScroll(index: Int, offset: Int) = state.requestScrollToItem(index, offset)
  /**
   * The consumed amount is discarded; the braces keep the return type Unit.
   */
  override fun scrollBy(delta: Float) { state.dispatchRawDelta(delta) }
}
