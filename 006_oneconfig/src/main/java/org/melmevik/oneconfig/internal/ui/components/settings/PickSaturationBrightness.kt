/*
 * Tracks a press and drag on the saturation/brightness pane. Each pressed pointer position becomes
 * a saturation from its horizontal fraction and a brightness from its inverted vertical fraction.
 * The hex text and the model's save call are then refreshed. The pane size is read from the state
 * passed in, not from the pointer scope.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.ranges.coerceIn

internal suspend fun AwaitPointerEventScope.pickSaturationBrightness(
    model: ColorPickerModel,
    sbPaneSize: MutableState<Size>,
    hexText: MutableState<String>,
    currentOnColorChanged: State<(Color) -> Unit>
) {
    val down = awaitFirstDown()
    updateSaturationBrightness(model, sbPaneSize, hexText, currentOnColorChanged, down.position.x, down.position.y)
    // The loop ends on the first event in which no pointer is pressed, and that release triggers
    // no update.
    do {
        val event = awaitPointerEvent()
        event.changes.forEach { ch ->
            if (ch.pressed) {
                updateSaturationBrightness(
                    model,
                    sbPaneSize,
                    hexText,
                    currentOnColorChanged,
                    ch.position.x,
                    ch.position.y
                )
                // Consuming each handled change marks it as used for other pointer handlers.
                ch.consume()
            }
        }
    } while (event.changes.any { it.pressed })
}

private fun updateSaturationBrightness(
    model: ColorPickerModel,
    sbPaneSize: MutableState<Size>,
    hexText: MutableState<String>,
    currentOnColorChanged: State<(Color) -> Unit>,
    x: Float,
    y: Float
) {
    // Saturation grows to the right, brightness falls towards the bottom of the pane.
    model.saturation = (x / sbPaneSize.value.width).coerceIn(0F, 1F)
    // The vertical fraction is clamped before it is inverted. A point above the pane gives
    // brightness 1, and one below gives 0. For example, a 200 by 100 pane at (50, 25) gives
    // saturation 0.25 and brightness 1 - 0.25 = 0.75.
    model.brightness = 1F - (y / sbPaneSize.value.height).coerceIn(0F, 1F)
    hexText.value = model.currentColor().colorToHex()
    model.colorPickerPopupSave(currentOnColorChanged)
}
