/*
 * Drives an alpha slider from pointer input. The first press and every later pressed position set
 * the model's alpha from the pointer's x fraction of the component width, then refresh the percent
 * text, the hex text and the color callback.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

private fun updateAlpha(
    model: ColorPickerModel,
    size: IntSize,
    onColorChanged: (Color) -> Unit,
    alphaText: MutableState<String>,
    hexText: MutableState<String>,
    x: Float
) {
    // Clamping pins drags past either edge to 0 or 1; x=150 on width 200 gives 0.75.
    model.alpha = (x / size.width).coerceIn(0f, 1f)
    // Shown as a rounded percent, so 0.756 becomes "76".
    alphaText.value = (model.alpha * 100).roundToInt().toString()
    // Read after alpha is set so the hex text and callback carry the new alpha.
    val c = model.currentColor()
    hexText.value = colorToHex(c)
    onColorChanged(c)
}

// Maps the horizontal pointer position to the alpha value while the pointer stays pressed.
internal suspend fun AwaitPointerEventScope.colorPickerAlphaGesture(
    model: ColorPickerModel,
    onColorChanged: (Color) -> Unit,
    alphaText: MutableState<String>,
    hexText: MutableState<String>
) {
    awaitFirstDown().also {
        updateAlpha(model, size, onColorChanged, alphaText, hexText, it.position.x)
    }
    do {
        val event = awaitPointerEvent()
        for (ch in event.changes) if (ch.pressed) {
            updateAlpha(model, size, onColorChanged, alphaText, hexText, ch.position.x)
            // Consuming marks the move as handled by this slider.
            ch.consume()
        }
    } while (event.changes.any { it.pressed })
}
