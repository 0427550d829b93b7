package org.melmevik.design.ui.internal.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Keeps the focus where it is (typically the page's search field) while this control is clicked:
 * during a pointer press the control cannot take focus. Keyboard focus moves are unaffected.
 */
fun Modifier.keepSearchFocus(): Modifier = composed {
    var pressing by remember { mutableStateOf(false) }
    this
        .pointerInput(Unit) {
            awaitEachGesture {
                // The Initial pass sees the press before the control's own click handling.
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                pressing = true
                try {
                    do {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                    } while (event.changes.any { it.pressed })
                } finally {
                    pressing = false
                }
            }
        }
        .focusProperties { canFocus = !pressing }
}
