/*
 * Runs one press-drag-release gesture on a two-thumb slider. It maps each pointer x to a snapped
 * value and moves the low or high thumb, keeping low no greater than high. Pairs that differ from
 * the current state go to `latestChange`. `DragInteraction` Start and Stop are emitted on `source`
 * around the gesture. Inputs are read through `State`, so the current values and callbacks apply
 * without restarting the gesture.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.rangeSliderDrag(
    thumbPx: Float,
    min: Float,
    max: Float,
    step: Float,
    source: MutableInteractionSource,
    trackWidthPx: MutableFloatState,
    ticker: SliderTicker,
    latestLow: State<Float>,
    latestHigh: State<Float>,
    latestChange: State<(Float, Float) -> Unit>,
    latestFinished: State<(() -> Unit)?>,
) {
    // Passing false takes the press even if another handler already consumed it.
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    val drag = DragInteraction.Start()
    source.tryEmit(drag)
    // Working values for this gesture, updated on every move event.
    var dragLow = latestLow.value
    var dragHigh = latestHigh.value
    fun valueAt(x: Float) =
        snapSliderValue(sliderValueAt(x, trackWidthPx.value, thumbPx, min, max), min, max, step)
    // Example: low 2, high 5 and a press at 4 give |4-5|=1 <= |4-2|=2, so the high thumb moves; a
    // tie also goes to the high thumb.
    val pressed = valueAt(down.position.x)
    // The thumb to move is the one nearest the press. When both thumbs coincide, nearest can't
    // tell them apart, so the direction of the first change decides instead; until then nothing
    // moves.
    var draggingEnd: Boolean? =
        if (dragLow == dragHigh) null else abs(pressed - dragHigh) <= abs(pressed - dragLow)
    // The coercion clamps each thumb at the other one, so a drag past the opposite thumb stops
    // there and they never swap. The ticker is called for every applied value, even an unchanged
    // one.
    fun applyValue(value: Float) {
        if (draggingEnd == null && value != dragLow) {
            draggingEnd = value > dragLow
        }
        when (draggingEnd) {
            true -> dragHigh = value.coerceAtLeast(dragLow)
            false -> dragLow = value.coerceAtMost(dragHigh)
            null -> return
        }
        ticker.tick(value)
        // This skips the callback when the pair already matches the state, for example while the
        // pointer stays on one snapped step.
        if (dragLow != latestLow.value || dragHigh != latestHigh.value) {
            latestChange.value(dragLow, dragHigh)
        }
    }
    try {
        applyValue(pressed)
        while (true) {
            val event = awaitPointerEvent()
            for (change in event.changes) {
                if (change.pressed) {
                    applyValue(valueAt(change.position.x))
                    change.consume()
                }
            }
            // The gesture ends only once every pointer in the event is up.
            if (event.changes.none { it.pressed }) break
        }
    } finally {
        // Stop runs in `finally`, so it is emitted even when the gesture is cancelled.
        source.tryEmit(DragInteraction.Stop(drag))
    }
    // This only runs after a normal release, because a cancellation exception skips it.
    latestFinished.value?.invoke()
}
