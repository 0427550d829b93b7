/*
 * Turns a press-and-drag on the hue bar into hue updates on a ColorPickerModel, refreshing the hex
 * text and calling onColorChanged each time, until no pointer stays pressed.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.handleHueGestures(
	model: ColorPickerModel,
	onColorChanged: (Color) -> Unit,
	hexText: MutableState<String>,
) {
	val down = awaitFirstDown()
	updateHue(model, onColorChanged, hexText, down.position.x)
	do {
		val event = awaitPointerEvent()
		for (ch in event.changes) {
			if (ch.pressed) {
				updateHue(model, onColorChanged, hexText, ch.position.x)
				ch.consume()
			}
		}
	} while (event.changes.any { it.pressed })
}

private fun AwaitPointerEventScope.updateHue(
	model: ColorPickerModel,
	onColorChanged: (Color) -> Unit,
	hexText: MutableState<String>,
	x: Float,
) {
	// Maps x across the bar's width to 0..360, e.g. x=50 on width 200 gives 90; drags past either
	// edge are clamped.
	model.hue = (x / size.width * 360f).coerceIn(0f, 360f)
	val c = model.currentColor()
	hexText.value = colorToHex(c)
	onColorChanged(c)
}
