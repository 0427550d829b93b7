/*
 * Drives a chroma speed slider the same way: each pressed pointer position sets the model's speed
 * from its x fraction of the width and updates the speed text and color callback.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.IntSize

private fun updateChromaSpeed(
    model: ColorPickerModel,
    size: IntSize,
    onColorChanged: (Color) -> Unit,
    speedText: MutableState<String>,
    x: Float
) {
    // The fraction scales to 0–4; x=100 on width 200 gives 2.0, while the left edge clamps to 0.1
    // rather than 0.
    model.chromaSpeed = ((x / size.width) * 4f).coerceIn(0.1f, 4f)
    // One decimal place, so 2.0 reads "2.0".
    speedText.value = String.format("%.1f", model.chromaSpeed)
    onColorChanged(model.currentColor())
}

// Maps the horizontal pointer position to the chroma speed while the pointer stays pressed.
internal suspend fun AwaitPointerEventScope.colorPickerChromaSpeedGesture(
    model: ColorPickerModel,
    onColorChanged: (Color) -> Unit,
    speedText: MutableState<String>
) {
    awaitFirstDown().also {
        updateChromaSpeed(model, size, onColorChanged, speedText, it.position.x)
    }
    // Repeats until no pointer in the event is still pressed.
    do {
        val event = awaitPointerEvent()
        for (ch in event.changes) if (ch.pressed) {
            updateChromaSpeed(model, size, onColorChanged, speedText, ch.position.x)
            ch.consume()
        }
    } while (event.changes.any { it.pressed })
}
