/*
 * Runs one press-and-drag on a chroma speed slider with the same loop as the alpha gesture. Each
 * pressed change sets the speed from x, writes it as one-decimal text and calls save; no hex text
 * is touched.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

internal suspend fun AwaitPointerEventScope.colorPickerSpeedGesture(
    model: ColorPickerModel,
    speedText: MutableState<String>,
    currentOnColorChanged: State<(Color) -> Unit>,
    save: (ColorPickerModel, State<(Color) -> Unit>) -> Unit,
) {
    val down = awaitFirstDown()
    updateSpeed(model, this, speedText, currentOnColorChanged, save, down.position.x)

    do {
        val event = awaitPointerEvent()
        event.changes.forEach { ch ->
            if (ch.pressed) {
                updateSpeed(model, this, speedText, currentOnColorChanged, save, ch.position.x)
                ch.consume()
            }
        }
    } while (event.changes.any(PointerInputChange::pressed))
}

// Maps the pointer's x position across the slider width to a chroma speed between 0.1 and 4.
private fun updateSpeed(
    model: ColorPickerModel,
    scope: AwaitPointerEventScope,
    speedText: MutableState<String>,
    currentOnColorChanged: State<(Color) -> Unit>,
    save: (ColorPickerModel, State<(Color) -> Unit>) -> Unit,
    x: Float,
) {
    // Width maps linearly to 0..4, so a quarter of the width gives 1.0. Near the left edge, 1% of
    // the width gives 0.04, which is raised to 0.1.
    model.chromaSpeed = ((x / scope.size.width) * 4f).coerceIn(0.1f, 4f)
    // String.format uses the default locale, so the decimal separator can be a comma.
    speedText.value = String.format("%.1f", model.chromaSpeed)
    save(model, currentOnColorChanged)
}
