/*
 * Tracks one press and drag on the alpha bar. The first down, and each pressed pointer in later
 * events, sets the model's alpha from its horizontal position. The alpha percent and hex text
 * states are then refreshed and the color is reported. The drag ends at the first event with no
 * pressed pointer.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.roundToInt

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun AwaitPointerEventScope.alphaBarGesture(
    model: ColorPickerModel, noinline onColorChanged: (Color) -> Unit,
    alphaText: MutableState<String>, hexText: MutableState<String>,
) {
    val down = awaitFirstDown()
    updateAlpha(model, onColorChanged, alphaText, hexText, down.position.x)
    do {
        val event = awaitPointerEvent()
        event.changes.forEach {
            if (it.pressed) {
                updateAlpha(model, onColorChanged, alphaText, hexText, it.position.x)
                // Consuming marks the change as handled so other pointer input handlers can skip
                // it.
                it.consume()
            }
        }
    } while (event.changes.any { it.pressed })
}

private fun AwaitPointerEventScope.updateAlpha(
    model: ColorPickerModel, onColorChanged: (Color) -> Unit,
    alphaText: MutableState<String>, hexText: MutableState<String>,
    x: Float,
) {
    // The width is that of the pointer-input area. An x of 150 on a width of 200 gives 0.75, and
    // points past either end clamp to 0 or 1.
    model.alpha = (x / size.width).coerceIn(0f, 1f)
    alphaText.value = (model.alpha * 100f).roundToInt().toString()
    val color = model.currentColor()
    hexText.value = colorToHex(color)
    onColorChanged(color)
}
