/*
 * Handles pointer input on a locked HUD element: it reads every pointer event and calls
 * notifyHudLocked on each press, ignoring moves, releases and other event types.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import org.melmevik.oneconfig.internal.ui.hud.screens.notifyHudLocked

/**
 * Warns the user whenever they press on a HUD element while it is locked.
 */
internal object LockNoticeHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // The loop has no exit, so it runs until the pointer input coroutine is cancelled.
            while (true) {
                // The Initial pass sees the event before child handlers, and since nothing is
                // consumed they still receive it.
                val event = awaitPointerEvent(PointerEventPass.Initial)
                if (event.type == PointerEventType.Press) notifyHudLocked()
            }
        }
    }
}
