package org.melmevik.design.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion

/**
 * Drag state for a reorderable list. Pieces register their slots through it, and it computes the live
 * displacement every piece applies while the list is being rearranged.
 *
 * It works from *real* measured bounds (each slot's rect in root coordinates) rather than computed
 * spacing, so drop targets stay correct however wide, tall, padded, or fixed-width the pieces are.
 */
@ExperimentalDesignUiApi
class ReorderState internal constructor(
    private val orientation: Orientation,
    private val scope: CoroutineScope,
) {
    /** The key of the piece currently being dragged, if any. */
    var draggingKey: Any? by mutableStateOf(null)
        private set

    val isDragging: Boolean get() = draggingKey != null

    internal val isVertical: Boolean get() = orientation == Orientation.Vertical

    internal fun main(offset: Offset): Float =
        if (isVertical) offset.y else offset.x

    internal fun index(key: Any, index: Int) {
        slots.getOrPut(key) { Slot(index) }.index = index
    }

    internal fun place(key: Any, c: LayoutCoordinates) {
        // Bounds reported before index() registers the key are ignored.
        val slot = slots[key] ?: return
        val topLeft = c.localToRoot(Offset.Zero)
        val bottomRight = c.localToRoot(Offset(c.size.width.toFloat(), c.size.height.toFloat()))
        val rect = Rect(topLeft, bottomRight)
        // Ratio of root-space to local size along the axis; 1 outside a scaled parent.
        val local = if (isVertical) c.size.height else c.size.width
        // A 100 px tall piece whose root rect spans 200 px gives scale 2; a zero-size piece keeps
        // 1 so the division in offsetOf stays finite.
        slot.scale = if (local > 0) (rect.mainEnd - rect.mainStart) / local else 1f
        // Scale is still refreshed above when the rect is unchanged; only retargeting is skipped.
        if (slot.rect == rect) return
        slot.rect = rect
        lastShift = 0L // Bounds moved, so any earlier shift is already reflected; target immediately.
        // Keep the dragged piece's recorded start in step with its new bounds.
        if (key == draggingKey) draggedStart = rect.mainStart
        // Bounds changed mid-drag; retarget against the new rects.
        if (draggingKey != null) retarget()
    }

    internal fun forget(key: Any) {
        slots.remove(key)
    }

    /** The displacement, in local px, a slot renders at: live for the drag, settling after a drop. */
    internal fun offsetOf(key: Any): Float = when (key) {
        // Converts the root-space drag distance to local px, since the piece's own offset is
        // applied inside any scaled parent. With scale 2, a pointer 40 root px past the grab point
        // gives 20 local px.
        draggingKey -> (pointer - grabOffset - draggedStart) / (slots[key]?.scale?.takeIf { it > 0 } ?: 1f)
        settlingKey -> settle.value
        else -> 0f
    }

    internal fun start(key: Any, at: Float): Boolean {
        if (draggingKey != null) return false // One drag at a time.
        val slot = slots[key] ?: return false
        val rect = slot.rect ?: return false // Not measured yet.
        // settlingKey is cleared right away, so offsetOf stops reading settle even before the snap
        // runs.
        scope.launch { settle.snapTo(0f) } // Cancel a prior piece still settling.
        settlingKey = null
        draggedStart = rect.mainStart
        grabOffset = at - draggedStart
        pointer = at
        lastShift = 0L
        draggingKey = key
        return true
    }

    internal fun moveTo(at: Float) {
        pointer = at
        retarget()
    }

    /** Re-targets the hover at the current pointer, at most once per layout-settle. */
    private fun retarget() {
        val key = draggingKey ?: return
        // A retarget shifts pieces; place() must report the shifted bounds before the next one, or
        // the hit-test would run against stale rects and flicker between targets. Wait it out.
        if (lastShift != 0L && System.nanoTime() - lastShift < LAYOUT_WAIT_NS) return
        val dragged = slots[key] ?: return
        val draggedRect = dragged.rect ?: return
        // The centre is taken where the dragged piece is drawn now, in root space, not where its
        // slot lies.
        val center = pointer - grabOffset + (draggedRect.mainEnd - draggedRect.mainStart) / 2f
        // Which slot is under the centre? Measured bounds, whatever their size.
        val others = slots.entries.filter { it.key != key && it.value.rect != null }
        if (others.isEmpty()) return
        // The fallback picks from every placed slot, including the dragged one, so it can resolve
        // to the dragged index and then stop at the from/to check.
        val target = slots.values.filter { it.rect != null }.let { placed ->
            others.firstOrNull { (_, s) -> center in s.rect!!.mainStart..s.rect!!.mainEnd }?.value
                // Before the first slot or past the last one resolves to the end slot; in a gap
                // between slots nothing moves.
                ?: when {
                    center < others.minOf { it.value.rect!!.mainStart } -> placed.minBy { it.index }
                    center > others.maxOf { it.value.rect!!.mainEnd } -> placed.maxBy { it.index }
                    else -> null
                }
                ?: return
        }
        val from = dragged.index
        val to = target.index
        if (to == from) return
        // The slots in between shift one index toward the dragged piece's origin.
        slots.values.forEach {
            if (it === dragged) return@forEach
            // Dragging index 1 to 3 moves the pieces at 2 and 3 down to 1 and 2, then the dragged
            // piece takes 3, so indices stay a gapless permutation.
            if (from < to && it.index in (from + 1)..to) it.index -= 1
            if (from > to && it.index in to until from) it.index += 1
        }
        dragged.index = to
        lastShift = System.nanoTime()
        // Indices are already updated when listeners run.
        onMove(from, to)
        sound?.let(::playUiSound)
    }

    internal fun end() {
        val key = draggingKey ?: return
        // Ghost the piece onto its slot from wherever it was relative to that slot at drop.
        val gap = offsetOf(key)
        draggingKey = null
        lastShift = 0L // Nothing is dragging; an idle shift must not lock out the next grab's hover.
        onDragEnd?.invoke()
        if (Motion.reduced || gap == 0f) return
        settlingKey = key
        scope.launch {
            settle.snapTo(gap)
            settle.animateTo(0f, spring(stiffness = Spring.StiffnessMediumLow))
            // Clear only if no later drop has claimed the settle in the meantime.
            if (settlingKey == key) settlingKey = null
        }
    }

    internal var onMove: (from: Int, to: Int) -> Unit = { _, _ -> }

    internal var onDragEnd: (() -> Unit)? = null

    internal var sound: UiSound? = UiSound.SliderTick

    private val slots = HashMap<Any, Slot>()
    private val settle = Animatable(0f)
    private var settlingKey: Any? by mutableStateOf(null)

    private var pointer by mutableFloatStateOf(0f)
    private var draggedStart by mutableFloatStateOf(0f)

    /** Distance from the grabbed piece's leading edge to the pointer along the axis. */
    private var grabOffset = 0f

    /** nanoTime of the last index shift, to wait out the layout before retargeting again; 0 = none pending. */
    private var lastShift = 0L

    private class Slot(var index: Int) {
        var rect: Rect? = null
        var scale: Float = 1f
    }

    private val Rect.mainStart: Float get() = if (isVertical) top else left
    private val Rect.mainEnd: Float get() = if (isVertical) bottom else right

    private companion object {
        /** How long a retarget waits after a shift for layout to report the shifted bounds. */
        private const val LAYOUT_WAIT_NS: Long = 100_000_000L
    }
}
