/*
 * Tracks one press and drag on the saturation-brightness pane, with the same down-then-loop shape
 * as the alpha bar. Horizontal position sets saturation and vertical position sets brightness.
 * Only the hex text is refreshed before the color is reported.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun AwaitPointerEventScope.saturationBrightnessGesture(
    model: ColorPickerModel, noinline onColorChanged: (Color) -> Unit,
    sbPaneSize: MutableState<Size>, hexText: MutableState<String>,
) {
    val down = awaitFirstDown()
    updateSaturationBrightness(model, onColorChanged, sbPaneSize, hexText, down.position.x, down.position.y)
    do {
        val event = awaitPointerEvent()
        event.changes.forEach {
            if (it.pressed) {
                updateSaturationBrightness(model, onColorChanged, sbPaneSize, hexText, it.position.x, it.position.y)
                // Consuming marks the change as handled so other pointer input handlers can skip
                // it.
                it.consume()
            }
        }
    } while (event.changes.any { it.pressed })
}

private fun updateSaturationBrightness(
    model: ColorPickerModel, onColorChanged: (Color) -> Unit,
    sbPaneSize: MutableState<Size>, hexText: MutableState<String>,
    x: Float, y: Float,
) {
    // The size comes from this state rather than the pointer scope, so it must hold the pane's
    // measured size before a drag. On a 200 by 100 pane, point (50, 25) gives saturation 0.25 and
    // brightness 0.75.
    val size = sbPaneSize.value
    model.saturation = (x / size.width).coerceIn(0f, 1f)
    // The top edge of the pane is full brightness
    model.brightness = 1f - ((y / size.height).coerceIn(0f, 1f))
    val color = model.currentColor()
    hexText.value = colorToHex(color)
    onColorChanged(color)
}
