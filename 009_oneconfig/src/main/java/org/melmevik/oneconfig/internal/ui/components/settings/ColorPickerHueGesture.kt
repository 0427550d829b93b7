/*
 * Turns one press-and-drag on the hue bar into hue changes, each of which rewrites the model,
 * refreshes the hex text and saves, until every pointer is lifted.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.ranges.coerceIn

internal suspend fun AwaitPointerEventScope.awaitHueGesture(
    model: ColorPickerModel,
    hexText: MutableState<String>,
    save: () -> Unit,
) {
    // x across the bar width maps to a hue in degrees
    fun update(x: Float) {
        // On a 200-pixel bar, x = 50 gives 90 degrees, and drags past either end clamp to 0 or
        // 360.
        model.hue = (x / size.width * 360f).coerceIn(0f, 360f)
        hexText.value = colorToHex(model.currentColor())
        save()
    }

    awaitFirstDown().also { down ->
        update(down.position.x)
    }
    do {
        val event = awaitPointerEvent().apply {
            changes.forEach { change ->
                if (change.pressed) {
                    update(change.position.x)
                    change.consume()
                }
            }
        }
    } while (event.changes.any { it.pressed })
}
