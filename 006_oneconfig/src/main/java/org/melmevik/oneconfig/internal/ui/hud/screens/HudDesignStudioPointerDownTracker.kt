package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Tracks whether any pointer is pressed, reading every event in the initial pass so children
 * cannot hide it.
 */
internal fun studioPointerDownTracker(pointerDown: MutableState<Boolean>): suspend AwaitPointerEventScope.() -> Unit = {
    while (true) {
        // The Initial pass sees each event before children, so the flag still updates when a child
        // consumes the press.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // Becomes false only once every pointer in the event is released.
        pointerDown.value = event.changes.any { it.pressed }
    }
}
