/*
 * A two-thumb range slider. A Canvas paints the whole track, the filled span between the thumbs
 * and both thumbs. Two focusable boxes sit over the thumb positions and carry focus, key handling
 * and accessibility text. Pointer input goes to rangeSliderDrag, which reads start, end and the
 * callbacks through rememberUpdatedState holders. That lets the gesture coroutine, keyed only on
 * enabled, the bounds, step and thumb size, see fresh values without restarting. The measured
 * track width is held in one float state that onSizeChanged writes and the thumbs and drag read.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.IntOffset
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.focusRing
import org.melmevik.design.ui.theme.PolyTheme
import kotlin.math.roundToInt

/**
 * A themed slider selecting the span [start]..[end] from [range], snapped to [step] when it is
 * above 0. A press moves the nearer thumb and a drag carries it; the thumbs never cross. Each
 * thumb takes focus on its own and moves with the arrow keys by [keyStep] (or [step], or a
 * hundredth of the range). [onValueChangeFinished] runs when a drag or key press ends.
 *
 * @param valueText formats each end for the text above the track, next to [label].
 * @param valueDescription formats each end for accessibility tools, defaulting to [valueText].
 * @param sound the tick played as a thumb moves; null plays none.
 */
@ExperimentalDesignUiApi
@Composable
fun RangeSlider(
    start: Float,
    end: Float,
    onValueChange: (start: Float, end: Float) -> Unit,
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
    trackColor: Color = Color.Unspecified,
    sound: UiSound? = UiSound.SliderTick,
) {
    val theme = PolyTheme.current
    val min = range.start
    val max = range.endInclusive
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val thumb = SliderDefaults.thumbSize(size)
    val density = LocalDensity.current
    val thumbPx = with(density) { thumb.toPx() }
    val trackPx = with(density) { SliderDefaults.trackHeight(size).toPx() }
    // Zero until the first measure pass, so thumbs placed before then sit at the start of the
    // track.
    val trackWidthPx: MutableFloatState = remember { mutableFloatStateOf(0f) }
    val ticker = remember(sound) { SliderTicker(sound) }
    // The pointerInput block outlives recompositions, so it reads values and callbacks through
    // these holders; capturing the parameters directly would leave a running drag using stale
    // ones.
    val latestLow = rememberUpdatedState(start)
    val latestHigh = rememberUpdatedState(end)
    val latestChange = rememberUpdatedState(onValueChange)
    val latestFinished = rememberUpdatedState(onValueChangeFinished)
    val keyDelta = sliderKeyStep(keyStep, step, min, max)
    val fill = PolyTheme.accent
    val track = if (trackColor.isSpecified) trackColor else SliderDefaults.trackColor
    val describe = valueDescription ?: valueText
    // With valueText formatting as a percentage, start 0.2 and end 0.8 give "20% – 80%"; a null
    // valueText shows no value line.
    val header = valueText?.let { "${it(start)} – ${it(end)}" }

    /** One focusable thumb; its keys move [value] and report the pair through [report]. */
    @Composable
    fun Thumb(value: Float, name: String, report: (Float) -> Unit) {
        // Half the thumb width is subtracted from the helper's centre, giving the box's left edge.
        val x = sliderThumbCenter(value, min, max, trackWidthPx.floatValue, thumbPx) - thumbPx / 2f
        // The box draws nothing; the canvas paints the visible thumb, and this box only holds
        // focus, semantics and keys.
        Box(
            Modifier
                .offset { IntOffset(x.roundToInt(), 0) }
                .size(thumb)
                .semantics {
                    // A label "Volume" and the name "start" give "Volume start"; a null label
                    // leaves only the name.
                    this.contentDescription = listOfNotNull(contentDescription ?: label, name).joinToString(" ")
                    describe?.let { stateDescription = it(value) }
                    if (!enabled) disabled()
                }
                .onKeyEvent { event ->
                    if (!enabled) return@onKeyEvent false
                    // Keys the helper doesn't map return false, so the event keeps propagating to
                    // other handlers.
                    val next = sliderKeyTarget(event, value, min, max, keyDelta) ?: return@onKeyEvent false
                    val snapped = snapSliderValue(next, min, max, step)
                    ticker.tick(snapped)
                    report(snapped)
                    // Each handled key press is a complete change, so the finished callback runs
                    // once per press.
                    latestFinished.value?.invoke()
                    true
                }
                .focusRing(theme.circleShape)
                .focusable(enabled),
        )
    }

    // The alpha also dims the header, so the whole slider reads as disabled.
    Column(modifier.alpha(if (enabled) 1f else theme.disabledAlpha)) {
        SliderHeader(label, header)
        Box(
            Modifier
                .fillMaxWidth()
                .height(thumb)
                .onSizeChanged { trackWidthPx.floatValue = it.width.toFloat() }
                .then(if (enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier)
                .pointerInput(enabled, min, max, step, thumbPx) {
                    // While disabled no gesture is tracked; enabled is a key of the block, so
                    // enabling it restarts the block and tracking begins.
                    if (!enabled) return@pointerInput
                    awaitEachGesture {
                        rangeSliderDrag(thumbPx, min, max, step, source, trackWidthPx, ticker, latestLow, latestHigh, latestChange, latestFinished)
                    }
                },
        ) {
            // The canvas measures with its own size.width rather than trackWidthPx, so drawing
            // matches the box in the same frame the size changes.
            Canvas(Modifier.matchParentSize()) {
                val low = sliderThumbCenter(start, min, max, this.size.width, thumbPx)
                val high = sliderThumbCenter(end, min, max, this.size.width, thumbPx)
                // The track is drawn first and the fill on top of it; the thumbs come last so they
                // cover the fill's ends.
                sliderTrack(0f, this.size.width, trackPx, track)
                sliderTrack(low, high, trackPx, fill)
                sliderThumb(low, thumbPx, theme.controlThumbColor, fill)
                sliderThumb(high, thumbPx, theme.controlThumbColor, fill)
            }
            // Keys keep the thumbs from crossing, as dragging does.
            Thumb(start, localized("oneconfig.ui.slider.start", "start")) { latestChange.value(it.coerceAtMost(latestHigh.value), latestHigh.value) }
            // The end thumb is held at or above the current start, mirroring the start thumb's cap
            // at the current end, so key presses can't cross them.
            Thumb(end, localized("oneconfig.ui.slider.end", "end")) { latestChange.value(latestLow.value, it.coerceAtLeast(latestLow.value)) }
        }
    }
}
