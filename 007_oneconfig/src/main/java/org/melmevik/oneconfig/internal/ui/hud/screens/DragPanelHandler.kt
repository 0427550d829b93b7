/*
 * Turns drag gestures into panel moves: drag start sets the shared title-dragging flag, each step
 * passes its offset delta to onDragPanel, and both end and cancel clear the flag and call
 * onDragPanelEnd.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class DragPanelHandler(
	private val titleDragging: MutableState<Boolean>,
	private val onDragPanelEnd: () -> Unit,
	private val onDragPanel: (Offset) -> Unit,
) : PointerInputEventHandler {
	override suspend fun PointerInputScope.invoke() {
		detectDragGestures(
			onDragStart = {
				titleDragging.value = true
			},
			onDragEnd = {
				titleDragging.value = false
				onDragPanelEnd()
			},
			onDragCancel = {
				titleDragging.value = false
				onDragPanelEnd()
			},
		) { change, dragAmount ->
			change.consume()
			// The change is consumed first so other pointer handlers do not also act on this drag.
			onDragPanel(dragAmount)
		}
	}
}
