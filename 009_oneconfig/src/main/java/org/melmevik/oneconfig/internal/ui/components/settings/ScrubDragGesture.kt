package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.isShiftPressed
import kotlin.math.abs

/** Horizontal pixels of travel per scrub step. */
private const val DRAG_STEP_PX = 3f

/**
 * Pointer-input block for click-drag value scrubbing. Once horizontal travel passes the touch slop, [onStart] fires
 * once and the drag claims the pointer; after that, every [DRAG_STEP_PX] pixels of horizontal travel emit
 * [onScrub] with `units × step` (Shift ×10). [onEnd] fires when a started drag ends.
 */
private suspend fun AwaitPointerEventScope.scrubDragGesture(
    onStart: () -> Unit,
    onScrub: (deltaValue: Float) -> Unit,
    step: Float,
    onEnd: () -> Unit,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    var dragging = false
    var travelled = 0f
    var residual = 0f
    try {
        while (true) {
            val event = awaitPointerEvent()
            // If the tracked pointer is missing from the event, the gesture ends.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) {
                // The release is consumed only after a drag, so a plain click still reaches other
                // handlers.
                if (dragging) change.consume()
                break
            }
            val dx = change.position.x - change.previousPosition.x
            if (dragging) {
                residual += dx
            } else {
                travelled += dx
                if (abs(travelled) <= viewConfiguration.touchSlop) continue
                dragging = true
                // Travel made inside the slop is kept, so it still counts toward the first step.
                residual = travelled
                onStart()
            }
            change.consume()
            // toInt truncates toward zero: 7.5 px gives 2 units with 1.5 left over, and -7.5 gives
            // -2 with -1.5 left over.
            val units = (residual / DRAG_STEP_PX).toInt()
            if (units != 0) {
                residual -= units * DRAG_STEP_PX
                val multiplier = if (event.keyboardModifiers.isShiftPressed) 10f else 1f
                onScrub(units * step * multiplier)
            }
        }
    } finally {
        // This runs in finally, so onEnd also fires when the gesture is cancelled.
        if (dragging) {
            onEnd()
        }
    }
}
