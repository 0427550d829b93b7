/*
 * Draws a horizontal slider from three stacked boxes: a full-width track, an accent fill, and a
 * round thumb, with the fill and thumb following a spring-animated fraction of the value within
 * [min, max]. The pointerInput block turns each pointer x position into a value snapped to step.
 * It reports that value through the newest onValueChange and plays a rate-limited tick sound. The
 * width measured by onSizeChanged feeds both the gesture math and the thumb offset, so both read a
 * zero width until the first layout.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/** Themed control primitive: a custom-drawn slider that snaps its value to [step]. */
@Composable
fun SliderControl(
    value: Float,
    onValueChange: (Float) -> Unit,
    min: Float,
    max: Float,
    step: Float,
    modifier: Modifier = Modifier,
    thumbSize: Dp = 19.dp,
    trackHeight: Dp = 5.dp,
) {
    val theme = localTheme.current
    val trackWidthPx = remember { mutableStateOf(0f) }
    // rememberUpdatedState lets the gesture coroutine, keyed only on min, max and step, call the
    // newest callback without restarting.
    val latestChange by rememberUpdatedState(onValueChange)
    // For example, value 30 with min 0 and max 100 gives 0.3.
    val fraction = ((value - min) / (max - min)).coerceIn(0f, 1f)
    val animatedFraction by animateFloatAsState(targetValue = fraction, animationSpec = spring())

    Box(
        modifier = modifier
            .height(thumbSize)
            .onSizeChanged { trackWidthPx.value = it.width.toFloat() }
            .pointerInput(min, max, step) {
                val thumbPx = thumbSize.toPx()

                /**
                 * Plays a slider tick when the reported value changes, at most once
                 * every 70 ms.
                 */
                fun maybeTick(lastTickValue: Ref.FloatRef, lastTickAt: Ref.LongRef, newValue: Float) {
                    // Repeated values never tick; lastTickValue starts as NaN, which equals
                    // nothing, so the first value always passes this check.
                    if (newValue == lastTickValue.element) return
                    lastTickValue.element = newValue
                    val now = System.currentTimeMillis()
                    // lastTickAt starts at 0, so the first change always plays a sound.
                    if (now - lastTickAt.element >= 70L) {
                        lastTickAt.element = now
                        UiSounds.play(UiSoundEvent.SLIDER_TICK)
                    }
                }

                fun snap(raw: Float): Float {
                    val clamped = raw.coerceIn(min, max)
                    if (step <= 0f) return clamped
                    // Rounds to the nearest step counted from min: with min 0 and step 5, a raw
                    // 12.6 gives 12.6 / 5 = 2.52, which rounds to 3, so 15. The final clamp
                    // matters when max is off the step grid: with max 13, raw 13 rounds to 15 and
                    // is cut back to 13.
                    val snapped = min + ((clamped - min) / step).roundToInt() * step
                    return snapped.coerceIn(min, max)
                }

                fun xToValue(x: Float): Float {
                    // The thumb's width is taken off so that its centre runs from thumbPx / 2 to
                    // width - thumbPx / 2; with width 219 and thumb 19, usable is 200 and x 109.5
                    // gives 0.5. The floor of 1 avoids dividing by zero before layout.
                    val usable = (trackWidthPx.value - thumbPx).coerceAtLeast(1f)
                    val f = ((x - thumbPx / 2f) / usable).coerceIn(0f, 1f)
                    return snap(min + f * (max - min))
                }

                val lastTickValue = Ref.FloatRef().apply { element = Float.NaN }
                val lastTickAt = Ref.LongRef()

                awaitEachGesture {
                    val down = awaitFirstDown()
                    // A plain tap already sets the value at the touch point.
                    var current = xToValue(down.position.x)
                    maybeTick(lastTickValue, lastTickAt, current)
                    latestChange(current)
                    down.consume()
                    do {
                        val event = awaitPointerEvent()
                        event.changes.forEach { change ->
                            current = xToValue(change.position.x)
                            latestChange(current)
                            // The release event still reports its final position but plays no
                            // tick.
                            if (change.pressed) maybeTick(lastTickValue, lastTickAt, current)
                            change.consume()
                        }
                    } while (event.changes.any { it.pressed })
                }
            },
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(trackHeight)
                .align(Alignment.CenterStart)
                .clip(theme.checkBoxShape)
                .background(theme.controlTrackColor),
        )
        Box(
            Modifier
                .fillMaxWidth(animatedFraction)
                .height(trackHeight)
                .align(Alignment.CenterStart)
                .clip(theme.checkBoxShape)
                .background(accent),
        )
        // The thumb offset uses the same width-minus-thumb span as xToValue, so the thumb stays
        // under the finger.
        Box(
            Modifier
                .align(Alignment.CenterStart)
                .offset { IntOffset((animatedFraction * (trackWidthPx.value - thumbSize.toPx())).toInt(), 0) }
                .size(thumbSize)
                .background(theme.controlThumbColor, theme.circleShape),
        )
    }
}
