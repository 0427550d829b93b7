/*
 * Drives a corner-drag resize of one preview panel: after a press it tracks that pointer in root
 * coordinates, turns the drag into a scale with resizedScale, and shifts the target. Every exit
 * from the loop, including coroutine cancellation, reaches the finally snap.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Resizes [state]'s panel by dragging one of its corners, picked by [right] and [bottom].
 *
 * The scale follows the drag from the pressed position. When the dragged corner is on the right or
 * bottom, the target moves by the grown size so the opposite side stays in place. [shown] is updated
 * live with the clamped target, and when the gesture ends the target snaps to the nearest edge.
 */
internal suspend fun AwaitPointerEventScope.resizePanelGesture(
    coordinates: Array<LayoutCoordinates?>,
    state: PreviewPanelState,
    right: Boolean,
    bottom: Boolean,
    basePx: Size,
    shown: MutableState<Offset>,
    snap: Float,
    scaleRange: () -> ClosedFloatingPointRange<Float>,
    limits: () -> Offset,
    clampedTarget: () -> Offset,
) {
    val down = awaitFirstDown()
    down.consume()
    // The press is mapped to root space so the drag delta stays valid as the panel moves. If the
    // layout is detached, the function returns before the try, so no snap runs.
    val start = coordinates[0]?.takeIf { it.isAttached }?.localToRoot(down.position) ?: return
    val fromScale = state.scale.coerceIn(scaleRange().start, scaleRange().endInclusive)
    val from = clampedTarget()
    try {
        while (true) {
            val event = awaitPointerEvent()
            // The loop ends when the pressed pointer leaves the event, is released, or its layout
            // detaches.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) break
            val at = coordinates[0]?.takeIf { it.isAttached }?.localToRoot(change.position) ?: break
            val next = resizedScale(fromScale, at - start, right, bottom, basePx, scaleRange())
            state.scale = next
            // How much the panel grew since the press; shifting the target by it keeps the opposite side put.
            val grown = Offset(basePx.width * (next - fromScale), basePx.height * (next - fromScale))
            state.target = Offset(
                from.x + (if (right) grown.x else 0f),
                from.y + (if (bottom) grown.y else 0f),
            )
            shown.value = clampedTarget()
            change.consume()
        }
    } finally {
        // Negated limits are passed as the edge bounds for the snap.
        state.target = snapToNearestEdge(clampedTarget(), -limits(), snap)
    }
}
