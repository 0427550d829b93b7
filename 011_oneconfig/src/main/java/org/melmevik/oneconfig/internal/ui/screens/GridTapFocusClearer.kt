package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Clears focus when a tap on the grid completes without being cancelled.
 */
private class GridTapFocusClearer(private val focusManager: FocusManager) {
    /**
     * Taps that children already consumed still count. A cancelled gesture, such as a move out of
     * bounds, keeps focus.
     */
    suspend fun AwaitPointerEventScope.clearFocusOnTap() {
        awaitFirstDown(requireUnconsumed = false)
        if (waitForUpOrCancellation() != null) focusManager.clearFocus()
    }
}
