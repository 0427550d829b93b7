/*
 * Turns a press-and-drag across a hue strip into colour updates. The first press and each later
 * pressed pointer set the model's hue from the horizontal position. The resulting colour is
 * written to the hex text state and passed to the callback.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

private suspend fun AwaitPointerEventScope.colorPickerGestures(
    model: ColorPickerModel,
    onColorChanged: (Color) -> Unit,
    hexText: MutableState<String>,
) {
    awaitFirstDown().let {
        updateColor(this, model, onColorChanged, hexText, it.position.x)
    }
    while (true) {
        val event = awaitPointerEvent()
        for (pointer in event.changes) {
            if (pointer.pressed) {
                updateColor(this, model, onColorChanged, hexText, pointer.position.x)
                // Marks the change as consumed so other pointer handlers treat it as handled.
                pointer.consume()
            }
        }
        // The gesture ends only once every pointer is up, so a drag goes on while any finger stays
        // down.
        if (event.changes.all { !it.pressed }) {
            break
        }
    }
}

/**
 * For example, a width of 200 and x = 50 give a hue of 90, and positions past either edge clamp to
 * 0 or 360.
 */
private fun updateColor(
    scope: AwaitPointerEventScope,
    model: ColorPickerModel,
    onColorChanged: (Color) -> Unit,
    hexText: MutableState<String>,
    x: Float
) {
    // Horizontal position across the picker's width maps to a hue in degrees
    model.hue = (x / scope.size.width * 360f).coerceIn(0f, 360f)
    val color = model.currentColor()
    hexText.value = colorToHex(color)
    onColorChanged(color)
}
