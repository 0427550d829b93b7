/*
 * Loops over pointer events and, on a secondary-button press, stores the first pointer's position
 * as the menu offset and marks the menu open. It reads the Initial pass, so it sees presses before
 * descendant handlers, and consuming the changes marks the press as handled for them.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/** Opens the context menu on a secondary press, anchoring it at the cursor position, and
 *  consumes the event's changes. */
private suspend fun AwaitPointerEventScope.awaitSecondaryPress(
    menuOffset: androidx.compose.runtime.MutableState<androidx.compose.ui.unit.IntOffset>,
    menuOpen: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Never returns by itself; it ends only when the enclosing coroutine is cancelled.
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
            val pos = event.changes.first().position
            // Rounds to whole pixels, e.g. (10.6, 3.2) becomes IntOffset(11, 3).
            menuOffset.value = IntOffset(pos.x.roundToInt(), pos.y.roundToInt())
            menuOpen.value = true
            event.changes.forEach { it.consume() }
        }
    }
}
