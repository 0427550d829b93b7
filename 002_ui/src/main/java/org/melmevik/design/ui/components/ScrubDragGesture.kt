package org.melmevik.design.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.isShiftPressed
import kotlin.math.abs

/**
 * Tracks a horizontal press-drag and reports the step in whole [SCRUB_PX_PER_STEP]
 * units that has accrued since the last report, with Shift read per event. Drives
 * the scrub until release or cancellation, so the caller needs no manual teardown.
 */
private suspend fun AwaitPointerEventScope.scrubGesture(
    pass: PointerEventPass,
    start: State<() -> Unit>,
    scrub: State<(Int, Boolean) -> Unit>,
    end: State<() -> Unit>,
) {
    // Starts even if another handler already consumed the down.
    val down = awaitFirstDown(requireUnconsumed = false, pass = pass)
    var dragging = false
    var travelled = 0f
    var residual = 0f // px since the last emitted step
    try {
        while (true) {
            val event = awaitPointerEvent(pass)
            // The pointer vanishing from the event ends the gesture like a release.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) {
                // A plain tap's release stays unconsumed for other handlers.
                if (dragging) change.consume()
                break
            }
            val dx = change.position.x - change.previousPosition.x
            if (!dragging) {
                travelled += dx
                // Nothing is consumed within the slop, so clicks still pass through.
                if (abs(travelled) <= viewConfiguration.touchSlop) continue
                dragging = true
                residual = travelled // carry the slop travelled into the first step
                start.value()
            } else {
                residual += dx
            }
            change.consume()
            // toInt truncates toward zero, so leftward drags give negative steps and residual
            // keeps its sign. At 2.5 steps' worth, 2 are emitted and half a step carries over.
            val steps = (residual / SCRUB_PX_PER_STEP).toInt()
            if (steps != 0) {
                residual -= steps * SCRUB_PX_PER_STEP
                scrub.value(steps, event.keyboardModifiers.isShiftPressed)
            }
        }
    } finally {
        // Release and cancellation both land here, so the end hook fires once even
        // when the gesture is cancelled mid-drag.
        if (dragging) end.value()
    }
}
