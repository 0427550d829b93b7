package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Watches for secondary-button presses on the setting and, on each one, stores the click position in
 * [menuOffset], opens the menu through [menuOpen] and consumes the event's changes.
 */
internal suspend fun AwaitPointerEventScope.awaitSecondaryPress(
    menuOffset: MutableState<IntOffset>,
    menuOpen: MutableState<Boolean>,
) {
    while (true) {
        // The Initial pass sees the press before child elements, so consuming it below stops them
        // also handling the secondary click.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
            val pos = event.changes.first().position
            // Pointer position is fractional, so it is rounded to whole pixels for the offset.
            menuOffset.value = IntOffset(pos.x.roundToInt(), pos.y.roundToInt())
            menuOpen.value = true
            event.changes.forEach { it.consume() }
        }
    }
}
