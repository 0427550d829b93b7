package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Tracks whether any pointer is pressed, from the pointer event stream in the Initial pass.
internal suspend fun AwaitPointerEventScope.trackPointerDown(pointerDown: MutableState<Boolean>) {
    while (true) {
        // The Initial pass sees events before children do; nothing is consumed, and each event
        // rewrites the flag.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        pointerDown.value = event.changes.any { it.pressed }
    }
}
