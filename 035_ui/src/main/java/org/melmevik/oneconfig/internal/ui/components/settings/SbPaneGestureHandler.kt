/*
 * Turns a press-and-drag on the saturation/brightness pane into ColorPickerModel updates,
 * refreshing the hex text and calling onColorChanged each time, until no pointer stays pressed.
 * The pane size is read from the shared sbPaneSize state, not from the gesture scope's size.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.handleSbPaneGestures(
	model: ColorPickerModel,
	onColorChanged: (Color) -> Unit,
	sbPaneSize: MutableState<Size>,
	hexText: MutableState<String>,
) {
	val down = awaitFirstDown()
	updateSbPane(model, onColorChanged, sbPaneSize, hexText, down.position.x, down.position.y)
	do {
		val event = awaitPointerEvent()
		for (ch in event.changes) {
			if (ch.pressed) {
				updateSbPane(model, onColorChanged, sbPaneSize, hexText, ch.position.x, ch.position.y)
				ch.consume()
			}
		}
	} while (event.changes.any { it.pressed })
}

private fun updateSbPane(
	model: ColorPickerModel,
	onColorChanged: (Color) -> Unit,
	sbPaneSize: MutableState<Size>,
	hexText: MutableState<String>,
	x: Float, y: Float,
) {
	model.saturation = (x / sbPaneSize.value.width).coerceIn(0f, 1f)
	// Y is inverted so the top edge gives brightness 1 and the bottom 0, e.g. y=25 on height 100
	// gives 0.75.
	model.brightness = 1f - (y / sbPaneSize.value.height).coerceIn(0f, 1f)
	val c = model.currentColor()
	hexText.value = colorToHex(c)
	onColorChanged(c)
}
