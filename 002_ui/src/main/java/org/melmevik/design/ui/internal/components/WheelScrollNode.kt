/*
 * Turns wheel events into an animated glide along one axis of a ScrollableState. On the Initial
 * pass, onPointerEvent sums the wheel deltas. It then asks the WheelGlideRouter from
 * LocalWheelHandler to give the event to this node or block it, or it leaves the event for outer
 * scrollers, noting the viewport size on events it takes. push feeds deltas into a WheelSpring,
 * and one glide coroutine drains it into scrollBy each frame until it settles or hits an edge.
 */
package org.melmevik.design.ui.internal.components

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.melmevik.compose.host.LocalWheelHandler
import org.melmevik.design.ui.a11y.Motion
import kotlin.math.abs

internal class WheelScrollNode(
    private var state: ScrollableState,
    private var orientation: Orientation,
    private var contain: () -> Boolean,
) : Modifier.Node(), PointerInputModifierNode, CompositionLocalConsumerModifierNode {

    private val spring = WheelSpring()
    private var glide: Job? = null
    private var pushNanos = 0L

    /**
     * Length along the scroll axis in pixels, noted on each intercepted event and used by push as
     * the travel cap.
     */
    private var viewportPx = 0

    fun update(
        state: ScrollableState,
        orientation: Orientation,
        contain: () -> Boolean,
    ) {
        // A running glide belongs to the old state and axis, so it is stopped and its leftover
        // travel dropped.
        if (state !== this.state || orientation !== this.orientation) {
            glide?.cancel()
            spring.reset()
        }
        this.state = state
        this.orientation = orientation
        this.contain = contain
    }

    override fun onPointerEvent(pointerEvent: PointerEvent, pass: PointerEventPass, bounds: IntSize) {
        if (pass != PointerEventPass.Initial || pointerEvent.type != PointerEventType.Scroll) return
        val router = currentValueOf(LocalWheelHandler) as? WheelGlideRouter ?: return
        if (!router.isRouting) return
        val global = pointerEvent.changes.fold(Offset.Zero) { sum, change -> sum + change.scrollDelta }
        val amount = amountOf(global)
        if (amount == 0f) return
        // If this state cannot move that way, contain() chooses between letting outer scrollers
        // take the event and blocking it.
        val canScroll = if (amount > 0f) state.canScrollForward else state.canScrollBackward
        when {
            canScroll -> router.claim(this)
            !contain() -> return
            else -> router.block()
        }
        viewportPx = if (orientation == Orientation.Vertical) bounds.height else bounds.width
        pointerEvent.changes.forEach(PointerInputChange::consume)
    }

    override fun onCancelPointerInput() = Unit

    private fun amountOf(delta: Offset): Float =
        if (orientation == Orientation.Vertical) delta.y else delta.x

    fun push(delta: Offset) {
        val density = currentValueOf(LocalDensity).density
        // Reduced motion applies the delta at once, scaled to pixels, with no spring.
        if (Motion.reduced) {
            val px = amountOf(delta) * density
            coroutineScope.launch { state.scrollBy(px) }
            return
        }
        // Spring units are multiplied by density to give pixels, so the cap is viewportPx /
        // density; 1080 px at density 2.5 caps travel at 432.
        spring.push(amountOf(delta), capOf(viewportPx / density))
        pushNanos = System.nanoTime()
        if (glide?.isActive != true) glide = coroutineScope.launch { glide() }
    }

    private suspend fun glide() {
        try {
            state.scroll(MutatePriority.Default) {
                var last = -1L
                while (spring.active) {
                    withFrameNanos { now ->
                        val frameNanos = if (last < 0L) System.nanoTime() - pushNanos else now - last
                        last = now
                        val step = spring.advance(frameNanos / 1e9f) *
                            currentValueOf(LocalDensity).density
                        if (step == 0f) return@withFrameNanos
                        // Hitting the bounds ends the glide; it doesn't ride the inertia into the edge.
                        if (abs(scrollBy(step) - step) > 0.5f) spring.reset()
                    }
                }
                Unit
            }
        } finally {
            // However the glide ends, clearing the spring makes the next push start a new curve
            // from rest.
            spring.reset()
        }
    }

    override fun onDetach() = spring.reset()
}
