package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Clears keyboard focus once a press (consumed or not) is released without
 * being cancelled.
 */
private suspend fun AwaitPointerEventScope.tapClearFocus(focusManager: FocusManager) {
    // requireUnconsumed = false lets a press that a child already consumed still clear focus.
    awaitFirstDown(requireUnconsumed = false)
    // A null result means the press was cancelled, so focus is kept.
    if (waitForUpOrCancellation() != null) focusManager.clearFocus()
}
