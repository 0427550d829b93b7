package org.melmevik.design.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.focusRing
import org.melmevik.design.ui.theme.PolyTheme
import kotlin.math.roundToInt

/** Shortest gap, in milliseconds, between two slider ticks. */
internal const val TICK_INTERVAL_MILLIS = 40L

/** Alpha of the secondary text colour a muted slider fills with. */
internal const val MUTED_FILL_ALPHA = 0.6f

/** Key presses a slider without a [step] or keyStep takes to cross its range. */
private const val DEFAULT_KEY_STEPS = 100f

/**
 * [value] snapped to the nearest multiple of [step] from [min], within [min]..[max]. A step of 0
 * only clamps.
 */
internal fun snapSliderValue(value: Float, min: Float, max: Float, step: Float): Float {
    if (max <= min) return min
    val clamped = value.coerceIn(min, max)
    if (step <= 0f) return clamped
    return (min + ((clamped - min) / step).roundToInt() * step).coerceIn(min, max)
}

/**
 * The value under [x] on a track [trackWidthPx] wide whose thumb, [thumbPx] across, travels
 * between the track's ends; outside the travel the value clamps to [min] or [max].
 */
internal fun sliderValueAt(x: Float, trackWidthPx: Float, thumbPx: Float, min: Float, max: Float): Float {
    val travel = trackWidthPx - thumbPx
    if (travel <= 0f || max <= min) return min
    val fraction = ((x - thumbPx / 2f) / travel).coerceIn(0f, 1f)
    return min + fraction * (max - min)
}

/** Where a thumb for [value] is centred on a track [width] wide. */
internal fun sliderThumbCenter(value: Float, min: Float, max: Float, width: Float, thumbPx: Float): Float {
    val fraction = if (max > min) ((value - min) / (max - min)).coerceIn(0f, 1f) else 0f
    return thumbPx / 2f + fraction * (width - thumbPx).coerceAtLeast(0f)
}

/** The amount one arrow key moves a slider value. */
internal fun sliderKeyStep(keyStep: Float, step: Float, min: Float, max: Float): Float = when {
    keyStep > 0f -> keyStep
    step > 0f -> step
    else -> (max - min) / DEFAULT_KEY_STEPS
}

/**
 * The value an arrow, Page or Home/End key moves [value] to, or null for other keys. Right and Up
 * raise the value, Left and Down lower it.
 */
internal fun sliderKeyTarget(event: KeyEvent, value: Float, min: Float, max: Float, keyDelta: Float): Float? {
    if (event.type != KeyEventType.KeyDown) return null
    return when (event.key) {
        Key.DirectionRight, Key.DirectionUp -> value + keyDelta
        Key.DirectionLeft, Key.DirectionDown -> value - keyDelta
        Key.PageUp -> value + keyDelta * 10f
        Key.PageDown -> value - keyDelta * 10f
        Key.MoveHome -> min
        Key.MoveEnd -> max
        else -> null
    }?.coerceIn(min, max)
}

/** Draws a slider track from [from] to [to] (px along the track) in [color], centred vertically. */
internal fun DrawScope.sliderTrack(from: Float, to: Float, height: Float, color: Color) {
    if (to <= from) return
    drawRoundRect(
        color = color,
        topLeft = Offset(from, (size.height - height) / 2f),
        size = Size(to - from, height),
        cornerRadius = CornerRadius(height / 2f),
    )
}

/** Draws a round slider thumb centred at [x]. */
internal fun DrawScope.sliderThumb(x: Float, diameter: Float, fill: Color, rim: Color) {
    val center = Offset(x, size.height / 2f)
    drawCircle(rim, diameter / 2f, center)
    drawCircle(fill, diameter / 2f - 1.dp.toPx(), center)
}

/** The label row above a slider: [label] at the start, the formatted value at the end. */
@Composable
internal fun SliderHeader(label: String?, value: String?) {
    if (label == null && value == null) return
    val theme = PolyTheme.current
    Row(Modifier.fillMaxWidth().padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        if (label != null) {
            Text(label, color = theme.textColor, style = theme.typography.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.weight(1f))
        if (value != null) Text(value, color = theme.mutedText, style = theme.typography.label, maxLines = 1)
    }
}

/**
 * A themed horizontal slider selecting [value] from [range], snapped to [step] when it is above 0.
 * Dragging or clicking the track moves the thumb; arrow keys move it by [keyStep] (or [step], or a
 * hundredth of the range). [onValueChangeFinished] runs when a drag or key press ends.
 *
 * @param label optional label text above the track; [valueText] formats the value shown beside it.
 * @param contentDescription accessibility label, defaulting to [label].
 * @param valueDescription formats the value spoken by accessibility tools, defaulting to [valueText].
 * @param muted fills the track with the muted colour instead of the accent.
 * @param trackColor, fillColor override the track and fill colours.
 * @param sound the tick played as the value changes; null plays none.
 */
@ExperimentalDesignUiApi
@Composable
fun Slider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    range: ClosedFloatingPointRange<Float> = 0f..1f,
    step: Float = 0f,
    enabled: Boolean = true,
    label: String? = null,
    valueText: ((Float) -> String)? = null,
    interactionSource: MutableInteractionSource? = null,
    onValueChangeFinished: (() -> Unit)? = null,
    size: ControlSize = SliderDefaults.size,
    keyStep: Float = 0f,
    contentDescription: String? = null,
    valueDescription: ((Float) -> String)? = null,
    muted: Boolean = false,
    trackColor: Color = Color.Unspecified,
    sound: UiSound? = UiSound.SliderTick,
    fillColor: Color = Color.Unspecified,
) {
    val theme = PolyTheme.current
    val min = range.start
    val max = range.endInclusive
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val thumb = SliderDefaults.thumbSize(size)
    val thumbPx = with(LocalDensity.current) { thumb.toPx() }
    val trackPx = with(LocalDensity.current) { SliderDefaults.trackHeight(size).toPx() }
    val trackWidthPx: MutableFloatState = remember { mutableFloatStateOf(0f) }
    val ticker = remember(sound) { SliderTicker(sound) }
    val latestValue = rememberUpdatedState(value)
    val latestChange = rememberUpdatedState(onValueChange)
    val latestFinished = rememberUpdatedState(onValueChangeFinished)
    val keyDelta = sliderKeyStep(keyStep, step, min, max)
    val fill = when {
        fillColor.isSpecified -> fillColor
        muted -> SliderDefaults.mutedFillColor
        else -> PolyTheme.accent
    }
    val track = if (trackColor.isSpecified) trackColor else SliderDefaults.trackColor
    val spoken = (valueDescription ?: valueText)?.invoke(value)
    Column(modifier.alpha(if (enabled) 1f else theme.disabledAlpha)) {
        SliderHeader(label, valueText?.invoke(value))
        Box(
            Modifier
                .fillMaxWidth()
                .height(thumb)
                .onSizeChanged { trackWidthPx.floatValue = it.width.toFloat() }
                .semantics {
                    (contentDescription ?: label)?.let { this.contentDescription = it }
                    if (spoken != null) stateDescription = spoken
                    progressBarRangeInfo = ProgressBarRangeInfo(value.coerceIn(min, max), range)
                    if (enabled) {
                        setProgress { target ->
                            latestChange.value(snapSliderValue(target, min, max, step))
                            true
                        }
                    } else {
                        disabled()
                    }
                }
                .onKeyEvent { event ->
                    if (!enabled) return@onKeyEvent false
                    val next = sliderKeyTarget(event, value, min, max, keyDelta) ?: return@onKeyEvent false
                    val snapped = snapSliderValue(next, min, max, step)
                    ticker.tick(snapped)
                    if (snapped != value) latestChange.value(snapped)
                    latestFinished.value?.invoke()
                    true
                }
                .focusRing(PolyTheme.current.shapes.pill)
                .focusable(enabled, source)
                .then(if (enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier)
                .pointerInput(enabled, min, max, step, thumbPx) {
                    if (!enabled) return@pointerInput
                    awaitEachGesture {
                        sliderPointerInput(source, thumbPx, min, max, step, ticker, trackWidthPx, latestValue, latestChange, latestFinished)
                    }
                },
        ) {
            Canvas(Modifier.matchParentSize()) {
                val x = sliderThumbCenter(value, min, max, this.size.width, thumbPx)
                sliderTrack(0f, this.size.width, trackPx, track)
                sliderTrack(0f, x, trackPx, fill)
                sliderThumb(x, thumbPx, theme.controlThumbColor, fill)
            }
        }
    }
}
