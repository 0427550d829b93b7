/*
 * Runs one press-and-drag on an alpha slider. The first touch and each later pressed pointer
 * change set the model's alpha from the x position, refresh the percentage and hex texts, and then
 * pass the model and the current color callback to save. The loop ends after the first event in
 * which no pointer is still pressed.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.math.roundToInt

internal suspend fun AwaitPointerEventScope.colorPickerAlphaGesture(
    model: ColorPickerModel,
    alphaText: MutableState<String>,
    hexText: MutableState<String>,
    currentOnColorChanged: State<(Color) -> Unit>,
    save: (ColorPickerModel, State<(Color) -> Unit>) -> Unit,
) {
    val down = awaitFirstDown()
    updateAlpha(model, this, alphaText, hexText, currentOnColorChanged, save, down.position.x)

    do {
        val event = awaitPointerEvent()
        event.changes.forEach { ch ->
            if (ch.pressed) {
                updateAlpha(model, this, alphaText, hexText, currentOnColorChanged, save, ch.position.x)
                // Consuming each pressed change keeps other pointer handlers from also acting on
                // this drag.
                ch.consume()
            }
        }
    } while (event.changes.any(PointerInputChange::pressed))
}

// Maps the pointer's x position across the slider width to the alpha value.
private fun updateAlpha(
    model: ColorPickerModel,
    scope: AwaitPointerEventScope,
    alphaText: MutableState<String>,
    hexText: MutableState<String>,
    currentOnColorChanged: State<(Color) -> Unit>,
    save: (ColorPickerModel, State<(Color) -> Unit>) -> Unit,
    x: Float,
) {
    model.alpha = (x / scope.size.width).coerceIn(0f, 1f)
    // Shown as a whole percent: alpha 0.456 becomes 45.6 and rounds to "46".
    alphaText.value = (model.alpha * 100f).roundToInt().toString()
    hexText.value = model.currentColor().colorToHex()
    save(model, currentOnColorChanged)
}
