/*
 * Turns one press-and-drag on the saturation and brightness pane into model updates until all
 * pointers lift, refreshing the hex text and saving on every pressed movement. Positions are
 * measured against the stored pane size, not the pointer area.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.ranges.coerceIn

internal suspend fun AwaitPointerEventScope.awaitSaturationGesture(
    model: ColorPickerModel,
    sbPaneSize: MutableState<Size>,
    hexText: MutableState<String>,
    save: () -> Unit,
) {
    // x maps to saturation, y to brightness (top of the pane is full brightness)
    fun update(x: Float, y: Float) {
        model.saturation = (x / sbPaneSize.value.width).coerceIn(0f, 1f)
        // Clamping the ratio before subtracting keeps brightness in 0..1, so in a 100x100 pane,
        // (25, 75) gives saturation 0.25 and brightness 0.25.
        model.brightness = 1f - (y / sbPaneSize.value.height).coerceIn(0f, 1f)
        hexText.value = colorToHex(model.currentColor())
        save()
    }

    awaitFirstDown().also { down ->
        update(down.position.x, down.position.y)
    }
    do {
        val event = awaitPointerEvent().apply {
            changes.forEach { change ->
                if (change.pressed) {
                    update(change.position.x, change.position.y)
                    change.consume()
                }
            }
        }
    } while (event.changes.any { it.pressed })
}
