/*
 * Tracks a press and drag on the hue bar. The first touch and each later pressed pointer position
 * set the model's hue, rebuild the hex text and pass the colour on through the model's save call.
 * Tracking ends once no pointer in an event is still pressed.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.ranges.coerceIn

internal suspend fun AwaitPointerEventScope.pickHue(
    model: ColorPickerModel,
    hexText: MutableState<String>,
    currentOnColorChanged: State<(Color) -> Unit>
) {
    val down = awaitFirstDown()
    // The first contact updates the hue at once, before any movement arrives.
    updateHue(model, hexText, currentOnColorChanged, down.position.x)
    do {
        val event = awaitPointerEvent()
        event.changes.forEach { ch ->
            if (ch.pressed) {
                // With several pressed pointers, each one updates in list order, so the last
                // pressed change decides the hue.
                updateHue(model, hexText, currentOnColorChanged, ch.position.x)
                ch.consume()
            }
        }
    } while (event.changes.any { it.pressed })
}

/**
 * The width comes from the pointer input area. For example, x = 150 on a bar 300 wide gives 150 /
 * 300 * 360 = 180 degrees, and a drag past either end is clamped to 0 or 360.
 */
private fun AwaitPointerEventScope.updateHue(
    model: ColorPickerModel,
    hexText: MutableState<String>,
    currentOnColorChanged: State<(Color) -> Unit>,
    x: Float
) {
    // Maps the horizontal position across the bar to a hue in degrees.
    model.hue = (x / size.width * 360F).coerceIn(0F, 360F)
    // The hex text is rebuilt after the hue is set, so it matches the model before the save call.
    hexText.value = model.currentColor().colorToHex()
    model.colorPickerPopupSave(currentOnColorChanged)
}
