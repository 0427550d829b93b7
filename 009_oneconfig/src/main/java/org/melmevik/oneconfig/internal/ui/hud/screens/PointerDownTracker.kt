/*
 * Keeps a Compose state flag set while any pointer on the element is pressed.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.trackPointerDown(pointerDown: MutableState<Boolean>) {
	while (true) {
		// The Initial pass sees each event before child elements handle it.
		val event = awaitPointerEvent(PointerEventPass.Initial)
		pointerDown.value = event.changes.any { it.pressed }
	}
}
