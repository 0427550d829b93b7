/*
 * Drives a scrollbar in pixels for a lazy list that scrolls by item, using precomputed item start
 * offsets and the total content height. Reading adds the first visible item's start to its inner
 * scroll. Writing finds the item that holds the target pixel.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.v2.ScrollbarAdapter
import kotlin.math.roundToInt

internal class HudLibraryScrollbarAdapter(
    private val state: LazyListState,
    private val metrics: HudLibraryScrollMetrics,
    viewportHeight: Int,
) : ScrollbarAdapter {
    override val contentSize = metrics.contentHeight.toDouble()
    override val viewportSize = viewportHeight.toDouble()
    /**
     * This is zero when the content fits in the viewport, which pins every offset to 0.
     */
    private val maxOffset get() = (contentSize - viewportSize).coerceAtLeast(0.0)

    override val scrollOffset: Double
        get() {
            val index = state.firstVisibleItemIndex
            // An index past the offset table falls back to a base of 0.
            val base = metrics.itemOffsets.getOrNull(index) ?: 0
            return (base + state.firstVisibleItemScrollOffset).toDouble().coerceIn(0.0, maxOffset)
        }

    override suspend fun scrollTo(scrollOffset: Double) {
        if (metrics.itemOffsets.isEmpty()) return
        val offset = scrollOffset.coerceIn(0.0, maxOffset).roundToInt()
        // Offsets must ascend from 0. For example, offsets [0,100,250] and a target of 180 give
        // -3, so the index is 1 and the list scrolls 80 px into that item.
        val search = metrics.itemOffsets.binarySearch(offset)
        // On a miss, use the item that starts just before the target offset
        val index = if (search >= 0) search else -search - 2
        state.scrollToItem(index, offset - metrics.itemOffsets[index])
    }
}
