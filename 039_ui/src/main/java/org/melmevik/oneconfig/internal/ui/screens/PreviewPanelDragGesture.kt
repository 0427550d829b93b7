/*
 * Each gesture waits for a first press on a visible, attached panel, then records the press in
 * root coordinates and the clamped target, and moves [state.target] by the pointer's displacement
 * once that displacement passes touch slop. [grabbed] is shared with animateShown, which eases
 * faster while it is set, and the finally block snaps the target to an edge and clears it however
 * the gesture ends.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * One finger-drag that pans the panel and settles with a glide to the nearest
 * edge.
 *
 * [coordinates] is a one-slot holder, not the coordinates themselves; it is
 * read anew on each pointer event.
 */
internal suspend fun PointerInputScope.previewDragGesture(
    state: PreviewPanelState,
    coordinates: Array<LayoutCoordinates?>,
    snap: Float,
    grabbed: MutableState<Boolean>,
    limits: State<Offset>,
) {
    awaitEachGesture {
        val down = awaitFirstDown()
        // A hidden panel can't be dragged.
        if (state.hidden) return@awaitEachGesture

        val first = coordinates[0] ?: return@awaitEachGesture
        if (!first.isAttached) return@awaitEachGesture

        // Drags are measured in root coordinates.
        val start = first.localToRoot(down.position)
        val from = clampedTarget(state, limits) // the base `target` during a drag

        try {
            while (true) {
                val event = awaitPointerEvent()
                // Scroll events don't move the panel.
                if (event.type == PointerEventType.Scroll) continue
                // The drag ends when the original pointer disappears or lifts, or when the layout
                // detaches.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) break
                val coordinates = coordinates[0] ?: break
                if (!coordinates.isAttached) break

                val position = coordinates.localToRoot(change.position)
                val slop = position - start
                // Until movement passes touch slop nothing is consumed, so a tap still reaches
                // other handlers.
                if (!grabbed.value && slop.distance > viewConfiguration.touchSlop) grabbed.value = true
                if (grabbed.value) {
                    // From (-40, 0) with displacement (-30, 10) and limits (100, 50), the target
                    // becomes (-70, 0).
                    state.target = Offset(
                        x = (from.x + slop.x).coerceIn(-limits.value.x, 0f),
                        y = (from.y + slop.y).coerceIn(-limits.value.y, 0f),
                    )
                    change.consume()
                }
            }
        } finally {
            // This also runs on cancellation, so grabbed is always reset, while a tap that never
            // grabbed leaves the target alone.
            if (grabbed.value) {
                // Glide to the nearest edge.
                val l = clampedTarget(state, limits)
                val limit = limits.value
                state.target = snapToNearestEdge(l, Offset(-limit.x, -limit.y), snap)
            }
            grabbed.value = false
        }
    }
}
