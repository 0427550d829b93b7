/*
 * Turns one press on the track into snapped slider values, from the press and each later pressed
 * move, wrapped in a drag interaction; the finished callback runs after release.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Handles one press-drag-release gesture on the slider track. */
internal suspend fun AwaitPointerEventScope.sliderPointerInput(
    source: MutableInteractionSource,
    thumbPx: Float,
    min: Float,
    max: Float,
    step: Float,
    ticker: SliderTicker,
    trackWidthPx: MutableFloatState,
    latestValue: State<Float>,
    latestChange: State<(Float) -> Unit>,
    latestFinished: State<(() -> Unit)?>,
) {
    // Reads track width and callbacks through State at call time, so updates during a drag are
    // used; the change callback fires only when the snapped value differs.
    fun emit(x: Float) {
        val next = snapSliderValue(sliderValueAt(x, trackWidthPx.floatValue, thumbPx, min, max), min, max, step)
        ticker.tick(next)
        if (next != latestValue.value) latestChange.value(next)
    }

    val down = awaitFirstDown()
    down.consume()
    val drag = DragInteraction.Start()
    source.tryEmit(drag)
    try {
        emit(down.position.x)
        while (true) {
            val event = awaitPointerEvent()
            event.changes.forEach { change ->
                if (change.pressed) {
                    emit(change.position.x)
                    change.consume()
                }
            }
            // Ends once no pointer is pressed; with several pressed pointers each emits in turn,
            // so the last one wins.
            if (event.changes.none { it.pressed }) break
        }
    } catch (cause: Throwable) {
        // Stop is also sent on cancellation or error so the drag interaction is closed, but the
        // finished callback is skipped then.
        source.tryEmit(DragInteraction.Stop(drag))
        throw cause
    }
    source.tryEmit(DragInteraction.Stop(drag))
    latestFinished.value?.invoke()
}
