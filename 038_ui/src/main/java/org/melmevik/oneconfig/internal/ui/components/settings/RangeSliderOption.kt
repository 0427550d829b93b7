package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.api.settings.RangeSliderOptionData
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A range slider: a single track with two independent triangle thumbs for the
 * range's low / high endpoints, plus two number spinners for direct entry.
 *
 *  - Tap/drag on the track locks onto whichever thumb is closer to the press
 *    point and slides only that one along the track (the other stays parked).
 *  - The fill bar runs exactly between the two thumbs.
 *  - Thumbs can't cross: `start` and `end` are coerced to keep their numeric
 *    ordering so the written value is always a sorted (lower, higher) pair.
 */
@Composable
fun RangeSliderOption(data: RangeSliderOptionData) {

    val theme = localTheme.current
    val committed = data.read()
    val prop = data.prop

    // Split state: two independent live floats. Re-keyed by prop so a new
    // property resets the underlying thumb positions to its current value.
    var start by remember(prop) { mutableStateOf(committed?.first?.toFloat() ?: data.min) }
    var end by remember(prop) { mutableStateOf(committed?.second?.toFloat() ?: data.max) }

    // Stream to the property on every change so dependent UI updates live.
    fun commit() {
        data.write(start, end)
    }

    var trackWidthPx by remember { mutableStateOf(0f) }
    // Latched-on thumb while a drag is in progress. Decided once at gesture
    // start from whichever thumb is closer to the initial press position;
    // subsequent drag events keep writing to this thumb so the other one can't
    // jump if the cursor crossed past it.
    var draggingEnd by remember { mutableStateOf(false) }

    // Usable travel is the track width minus one thumb width, so the thumbs
    // stay inside the track at the min/max values.
    val density = LocalDensity.current
    val thumbW = 13.dp
    val thumbH = 16.dp
    val thumbWpx = with(density) { thumbW.toPx() }

    // If min equals max the span would be 0 and the fractions NaN; using 1 pins both thumbs at 0.
    val range = (data.max - data.min).takeIf { it != 0f } ?: 1f
    val startFrac = ((start - data.min) / range).coerceIn(0f, 1f)
    val endFrac = ((end - data.min) / range).coerceIn(0f, 1f)
    // Only drawing uses the animated fractions; hit-testing and the written value use start and
    // end directly.
    val startFracAnim by animateFloatAsState(
        targetValue = startFrac,
        animationSpec = spring()
    )
    val endFracAnim by animateFloatAsState(
        targetValue = endFrac,
        animationSpec = spring()
    )

    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Track is as wide as the option; the bars are thinner children.
        Box(
            Modifier
                .width(localOptionWidth.current)
                .height(19.dp)
                .onSizeChanged { trackWidthPx = it.width.toFloat() }
                .pointerInput(prop, data.min, data.max, data.step) {
                    // These live inside the pointerInput block, so they reset whenever the property,
                    // min, max or step restart it.
                    var lastSnappedValue = Float.NaN
                    var lastTickAt = 0L

                    // Tick only when the value changes, at most once per 70 ms.
                    fun sendTick(value: Float) {
                        if (value == lastSnappedValue) return
                        // The last value is recorded even when the 70 ms throttle skips the sound,
                        // so a change inside that window never ticks later.
                        lastSnappedValue = value
                        val now = System.currentTimeMillis()
                        if (now - lastTickAt < 70) return
                        lastTickAt = now
                        UiSounds.play(UiSoundEvent.SLIDER_TICK)
                    }

                    // Round to the slider's step so dragging produces values
                    // matching the spinner buttons, which increment by step.
                    fun snap(v: Float): Float {
                        val clamped = v.coerceIn(data.min, data.max)
                        // A step of zero or less turns snapping off, and the value is only
                        // clamped.
                        if (data.step <= 0f) return clamped
                        // The result is clamped again because rounding can pass max when the range
                        // isn't a multiple of step. With min=0, max=1, step=0.6: 1/0.6≈1.67 rounds
                        // to 2, giving 1.2, which is clamped to 1.
                        return (data.min + ((clamped - data.min) / data.step).roundToInt() * data.step).coerceIn(data.min, data.max)
                    }
                    fun xToValue(x: Float): Float {
                        // Before the first layout trackWidthPx is 0; the floor of 1 avoids
                        // dividing by zero or a negative width.
                        val usable = (trackWidthPx - thumbWpx).coerceAtLeast(1f)
                        // The value is taken at the thumb centre. With a track of 213px and a
                        // thumb of 13px, usable is 200, so x=6.5 gives min, x=106.5 gives the
                        // midpoint and x=206.5 gives max.
                        val frac = ((x - thumbWpx / 2f) / usable).coerceIn(0f, 1f)
                        return snap(data.min + frac * (data.max - data.min))
                    }

                    // Move only the latched thumb, keeping start <= end, then
                    // tick and write the new range.
                    fun applyDrag(value: Float) {
                        // Each thumb is clamped against the other, so a dragged thumb stops at the
                        // parked one rather than passing it.
                        if (draggingEnd) end = value.coerceAtLeast(start) else start = value.coerceAtMost(end)
                        sendTick(value)
                        commit()
                    }
                    awaitEachGesture {
                        val down = awaitFirstDown()
                        val v = xToValue(down.position.x)
                        // With the thumbs apart, the nearer one is latched and a tie goes to start
                        // (start=2, end=8, press at 5 moves start). When they coincide, both
                        // distances are equal, and start could only move down while end could only
                        // move up, so the side of the press decides instead.
                        draggingEnd = if (start == end) v > end else abs(end - v) < abs(start - v)
                        applyDrag(v)
                        down.consume()
                        drag(down.id) { change ->
                            applyDrag(xToValue(change.position.x))
                            change.consume()
                        }
                    }
                }
        ) {
            // Gray line — vertically centered in the track Box.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(5.dp)
                    .align(Alignment.CenterStart)
                    .clip(theme.checkBoxShape)
                    .background(theme.chipBackground)
            )

            // Fill segment runs between the tips of the start and end thumbs,
            // vertically centered.
            val availablePx = (trackWidthPx - thumbWpx).coerceAtLeast(0f)
            // The fill runs from the start thumb's right edge to the end thumb's left edge. With
            // availablePx=200, thumbW=13, fractions 0.25 and 0.75, it spans 63px to 150px, with a
            // width of 87px.
            val startFillPx = startFracAnim * availablePx + thumbWpx
            val endFillPx = endFracAnim * availablePx
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .offset { IntOffset(startFillPx.toInt(), 0) }
                    .fillMaxWidth(
                        if (trackWidthPx <= 0f) 0f
                        else ((endFillPx - startFillPx) / trackWidthPx).coerceAtLeast(0f)
                    )
                    .height(5.dp)
                    .clip(theme.checkBoxShape)
                    .background(accent)
            )

            // Thumbs — TriangleThumb draws its own fill+stroke.
            val positions = listOf(
                startFracAnim to false,  // tip points right (start thumb)
                endFracAnim to true,     // tip points left  (end thumb)
            )
            // The left edge sits at frac*availablePx, so at frac 1 the thumb's right edge meets
            // the track end.
            for ((frac, pointsLeft) in positions) {
                TriangleThumb(
                    pointsLeft = pointsLeft,
                    color = theme.controlThumbColor,
                    width = thumbW,
                    height = thumbH,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .offset { IntOffset((frac * availablePx).toInt(), 0) }
                )
            }
        }

        // Both spinners sit inline on the same line as the track.
        NumberSpinner(
            value = start,
            onValueChange = { start = it.coerceAtMost(end); commit() },
            min = data.min,
            max = data.max,
            step = if (data.step > 0f) data.step else 1f,
            width = 80.dp
        )
        // The end spinner is clamped to at least start, as dragging does, and falls back to step 1
        // when no positive step is set.
        NumberSpinner(
            value = end,
            onValueChange = { end = it.coerceAtLeast(start); commit() },
            min = data.min,
            max = data.max,
            step = if (data.step > 0f) data.step else 1f,
            width = 80.dp
        )
    }
}

/**
 * Triangle thumb with rounded corners. The corners are inset by
 * [cornerRadius], then the path is filled and stroked with the same colour
 * at twice that width, which rounds each corner.
 *
 * The start thumb points right (tip on its right); the end thumb points
 * left (tip on its left).
 */
@Composable
private fun TriangleThumb(
    pointsLeft: Boolean,
    color: Color,
    width: Dp,
    height: Dp,
    cornerRadius: Dp = 2.dp,
    modifier: Modifier = Modifier
) {
    Canvas(modifier.size(width, height)) {
        val r = cornerRadius.toPx()
        val base = if (pointsLeft) {
            listOf(
                Offset(size.width, 0f),
                Offset(0f, size.height / 2f),
                Offset(size.width, size.height)
            )
        } else {
            listOf(
                Offset(0f, 0f),
                Offset(size.width, size.height / 2f),
                Offset(0f, size.height)
            )
        }
        val n = base.size
        val path = Path()
        for (i in 0 until n) {
            val corner = base[i]
            val a = base[(i + n - 1) % n]
            val b = base[(i + 1) % n]
            val insetA = insetTowards(corner, a, b, r)
            if (i == 0) path.moveTo(insetA.x, insetA.y) else path.lineTo(insetA.x, insetA.y)
        }
        path.close()
        drawPath(path, color)
        // A round-joined stroke of width 2r reaches r back outward, restoring the original outline
        // with rounded corners.
        drawPath(
            path, color,
            style = Stroke(width = r * 2f, cap = StrokeCap.Round, join = StrokeJoin.Round)
        )
    }
}

private fun insetTowards(corner: Offset, a: Offset, b: Offset, r: Float): Offset {
    val toA = (a - corner).normalizedOrZero()
    val toB = (b - corner).normalizedOrZero()
    val bis = (toA + toB).normalizedOrZero()
    // Edges pointing in opposite directions leave no bisector, so the vertex is kept as is.
    if (bis == Offset.Zero) return corner
    // Both vectors are unit length, so this cross product is the sine of half the corner angle.
    // Moving r/sinHalf along the bisector puts a point r away from both edges.
    val sinHalf = abs(toA.x * bis.y - toA.y * bis.x)
    if (sinHalf < 1e-4f) return corner
    return corner + bis * (r / sinHalf)
}

private fun Offset.normalizedOrZero(): Offset {
    val len = getDistance()
    return if (len < 1e-4f) Offset.Zero else this / len
}
