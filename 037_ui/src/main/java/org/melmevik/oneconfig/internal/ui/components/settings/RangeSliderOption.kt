/*
 * Shows a two-thumb range slider, followed by two number spinners, for a RangeSliderOptionData.
 * The start and end values live in Compose state, seeded from data.read(), and every drag or
 * spinner edit sends both values back through data.write. A press picks the thumb to move, and
 * each pointer position is converted to a value, snapped to the step and clamped so that start
 * never exceeds end. The drawn thumbs and fill follow spring-animated fractions of the range,
 * while the hit testing uses the current values.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt
import org.melmevik.oneconfig.internal.ui.api.settings.RangeSliderOptionData
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

@Composable
fun RangeSliderOption(data: RangeSliderOptionData) {
    val theme = LocalTheme.current

    // Both values are always written together, so the stored pair reflects whichever side just
    // changed.
    fun commit(start: MutableState<Float>, end: MutableState<Float>) {
        data.write(start.value, end.value)
    }

    // The read happens on every recomposition, but its result only seeds state when data.prop
    // changes the remember key; a null read falls back to min and max.
    val initial = data.read()
    val start = remember(data.prop) { mutableStateOf(initial?.first?.toFloat() ?: data.min) }
    val end = remember(data.prop) { mutableStateOf(initial?.second?.toFloat() ?: data.max) }

    // This stays 0 until onSizeChanged reports the box width, and the gesture math and the drawing
    // both read it.
    val trackWidthPx = remember { mutableStateOf(0f) }
    // The choice is made at press time and kept for the rest of that gesture.
    val draggingEnd = remember { mutableStateOf(false) }
    val thumbSizeDp = 19.dp

    // This guards the division when min equals max; for min = max = 5 the divisor becomes 1 and
    // both fractions are 0.
    val range = (data.max - data.min).takeIf { it != 0f } ?: 1f
    val startFraction by animateFloatAsState(((start.value - data.min) / range).coerceIn(0f, 1f), spring())
    val endFraction by animateFloatAsState(((end.value - data.min) / range).coerceIn(0f, 1f), spring())

    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .width(LocalOptionWidth.current)
                .height(thumbSizeDp)
                .onSizeChanged { trackWidthPx.value = it.width.toFloat() }
                .pointerInput(data.prop, data.min, data.max, data.step) {
                    // Example: with min 0, max 10 and step 3, a raw value of 8 becomes 8/3 ≈ 2.67,
                    // which rounds to 3 steps and gives 9.
                    fun snap(raw: Float): Float {
                        val clamped = raw.coerceIn(data.min, data.max)
                        // A step of zero or less means the slider is continuous, with clamping
                        // only.
                        if (data.step <= 0f) return clamped
                        val steps = ((clamped - data.min) / data.step).roundToInt()
                        return (data.min + steps * data.step).coerceIn(data.min, data.max)
                    }

                    // plays the tick sound on value changes, at most once every 70 ms
                    fun maybeTick(newValue: Float, lastTickValue: Ref.FloatRef, lastTickAt: Ref.LongRef) {
                        // lastTickValue is updated even when the 70 ms throttle suppresses the
                        // sound, so a skipped value is not replayed later.
                        if (newValue == lastTickValue.element) return
                        lastTickValue.element = newValue
                        val now = System.currentTimeMillis()
                        if (now - lastTickAt.element >= 70L) {
                            lastTickAt.element = now
                            UiSounds.play(UiSoundEvent.SLIDER_TICK)
                        }
                    }

                    val thumbPx = thumbSizeDp.toPx()
                    // The value starts as NaN so the first value always differs, and lastTickAt
                    // starts at 0 so the first tick plays; both holders persist across gestures.
                    val lastTickValue = Ref.FloatRef().apply { element = Float.NaN }
                    val lastTickAt = Ref.LongRef()

                    // The thumb centre maps to the value. For a 219 px track and a 19 px thumb,
                    // the usable width is 200, so x = 109.5 gives fraction 0.5. The floor of 1
                    // avoids dividing by zero before layout.
                    fun xToValue(x: Float): Float {
                        val usable = (trackWidthPx.value - thumbPx).coerceAtLeast(1f)
                        val usableX = (x - thumbPx / 2f)
                        val fraction = (usableX / usable).coerceIn(0f, 1f)
                        return snap(data.min + fraction * (data.max - data.min))
                    }

                    // The dragged thumb stops against the other one instead of crossing it, and
                    // the tick uses the unclamped value.
                    fun apply(value: Float) {
                        if (draggingEnd.value) end.value = value.coerceAtLeast(start.value)
                        else start.value = value.coerceAtMost(end.value)
                        maybeTick(value, lastTickValue, lastTickAt)
                        commit(start, end)
                    }

                    awaitEachGesture {
                        // The gesture starts even if a child has already consumed the down event.
                        val down = awaitFirstDown(requireUnconsumed = false)

                        val thumbRadius = thumbPx / 2f
                        val x = down.position.x
                        val span = (data.max - data.min).takeIf { it != 0f } ?: 1f
                        val travel = trackWidthPx.value - thumbPx
                        // Thumb centres in pixels are computed with the same mapping the drawing
                        // uses, but from the current values rather than the animated ones.
                        val startX = ((start.value - data.min) / span).coerceIn(0f, 1f) * travel + thumbRadius
                        val endX = ((end.value - data.min) / span).coerceIn(0f, 1f) * travel + thumbRadius
                        // A press more than two thumb widths left of the start thumb picks start,
                        // and one beyond the end thumb picks end. Between those, the nearer thumb
                        // wins, with ties going to end.
                        val halfAccent = thumbPx * 2f
                        draggingEnd.value = when {
                            x < startX - halfAccent -> false
                            x > endX + halfAccent -> true
                            else -> abs(x - endX) <= abs(x - startX)
                        }
                        // A tap moves the chosen thumb straight to the pressed spot.
                        apply(xToValue(x))
                        down.consume()

                        do {
                            val event = awaitPointerEvent(PointerEventPass.Main)
                            val change =
                                event.changes.firstOrNull { it.id == down.id } ?: break
                            if (!change.pressed) {
                                change.consume()
                                break
                            }
                            apply(xToValue(change.position.x))
                            change.consume()
                        } while (true)
                    }
                }
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp)
                    .align(Alignment.CenterStart)
                    .clip(theme.checkBoxShape)
                    .background(theme.chipBackground)
            )
            // The filled segment begins at the start thumb's left edge, and its width is the
            // difference of the fractions, floored at 0 while the springs settle.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset { IntOffset((startFraction * (trackWidthPx.value - thumbSizeDp.toPx())).toInt(), 0) }
                    .fillMaxWidth((endFraction - startFraction).coerceAtLeast(0f))
                    .height(5.dp)
                    .clip(theme.checkBoxShape)
                    .background(accent)
            )
            // Each thumb's left edge sits at its fraction of the width minus one thumb, so its
            // centre matches startX or endX in the gesture code.
            listOf(startFraction, endFraction).forEach {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .offset {
                            IntOffset(
                                (it * (trackWidthPx.value - thumbSizeDp.toPx())).toInt(),
                                0
                            )
                        }
                        .size(thumbSizeDp)
                        .background(theme.controlThumbColor, theme.circleShape)
                )
            }
        }

        // The spinner's value cannot exceed end, and its step falls back to 1 when data.step is
        // zero or less.
        NumberSpinner(
            value = start.value,
            onValueChange = {
                start.value = it.coerceAtMost(end.value)
                commit(start, end)
            },
            min = data.min,
            max = data.max,
            step = if (data.step > 0f) data.step else 1f,
            width = 80.dp,
        )

        // The spinner's value cannot go below start, and it shares the same step fallback.
        NumberSpinner(
            value = end.value,
            onValueChange = {
                end.value = it.coerceAtLeast(start.value)
                commit(start, end)
            },
            min = data.min,
            max = data.max,
            step = if (data.step > 0f) data.step else 1f,
            width = 80.dp,
        )
    }
}
