package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import kotlin.math.roundToInt

/**
 * Shared bounds state for a highlight that slides to the active cell of a row of items
 * laid out by a container: the container gives the local coordinate frame, each item
 * reports its measured bounds under the stable [index] it was built with.
 */
internal class SlidingIndicatorState(count: Int) {
    private var container: LayoutCoordinates? = null
    /**
     * Both arrays are sized once from count; indexes outside it are ignored, and bounds() returns
     * IntRect.Zero for them.
     */
    private val items = arrayOfNulls<LayoutCoordinates>(count)
    private val bounds: List<MutableState<IntRect>> = List(count) { mutableStateOf(IntRect.Zero) }

    fun bounds(index: Int) = bounds.getOrNull(index)?.value ?: IntRect.Zero

    fun attachContainer(coordinates: LayoutCoordinates) {
        container = coordinates
        // Recompute every item's bounds against the new container frame.
        for (index in items.indices) update(index)
    }

    fun attachItem(index: Int, coordinates: LayoutCoordinates) {
        if (index !in items.indices) return
        items[index] = coordinates
        update(index)
    }

    private fun update(index: Int) {
        // Container and item may attach in either order; until both are attached the stored bounds
        // stay as they were, IntRect.Zero at first.
        val parent = container?.takeIf { it.isAttached } ?: return
        val child = items[index]?.takeIf { it.isAttached } ?: return
        // Offset in the container's frame, rounded to whole pixels, e.g. 12.5 becomes 13.
        val origin = parent.localPositionOf(child, Offset.Zero)
        bounds[index].value = IntRect(
            IntOffset(origin.x.roundToInt(), origin.y.roundToInt()),
            child.size,
        )
    }
}
