package org.melmevik.design.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Waits for a press, then commits once no pointer is pressed any more.
 */
private suspend fun AwaitPointerEventScope.commitOnReleaseGesture(commit: () -> Unit) {
    // Final pass with requireUnconsumed = false still counts presses that children already
    // consumed.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Final)
    // Loops until an event shows every pointer up, so multi-touch waits for all fingers.
    do {
        val event = awaitPointerEvent(PointerEventPass.Final)
    } while (event.changes.any { it.pressed })
    commit()
}
