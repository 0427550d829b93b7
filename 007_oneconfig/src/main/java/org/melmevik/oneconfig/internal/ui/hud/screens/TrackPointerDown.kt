/*
 * Reads pointer events in the Initial pass, before child handlers see them, and keeps the flag
 * true while any pointer is pressed; the loop runs until its coroutine is cancelled.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.trackPointerDown(pointerDown: MutableState<Boolean>) {
	while (true) {
		val event = awaitPointerEvent(PointerEventPass.Initial)
		pointerDown.value = event.changes.any { it.pressed }
	}
}
