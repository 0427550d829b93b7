package org.melmevik.design.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import kotlin.math.roundToInt

/**
 * Tracks the bounds of a fixed number of items relative to their container,
 * so an indicator can be placed over any of them.
 *
 * @param count the number of tracked items
 */
class SlidingIndicatorState(count: Int) {

    private var container: LayoutCoordinates? = null
    private val items = arrayOfNulls<LayoutCoordinates>(count)
    private val bounds: List<MutableState<IntRect>> = List(count) { mutableStateOf(IntRect.Zero) }

    /** The measured bounds of item [index], relative to the container. */
    fun bounds(index: Int): IntRect = bounds.getOrNull(index)?.value ?: IntRect.Zero

    fun attachContainer(coordinates: LayoutCoordinates) {
        container = coordinates
        // Items may attach before the container; this recomputes every item whose update was
        // skipped.
        for (index in items.indices) update(index)
    }

    fun attachItem(index: Int, coordinates: LayoutCoordinates) {
        // Out-of-range indices are ignored instead of throwing.
        if (index !in items.indices) return
        items[index] = coordinates
        update(index)
    }

    private fun update(index: Int) {
        val container = container ?: return
        // While either side is detached, the last measured bounds are kept.
        if (!container.isAttached) return
        val item = items[index] ?: return
        if (!item.isAttached) return
        val topLeft = container.localPositionOf(item, Offset.Zero)
        // Rounded to whole pixels, so a top-left of (10.6, 3.2) becomes (11, 3).
        bounds[index].value = IntRect(IntOffset(topLeft.x.roundToInt(), topLeft.y.roundToInt()), item.size)
    }
}
