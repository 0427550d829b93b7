package org.melmevik.design.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sign
import kotlin.math.sin

private val HIDDEN_SCALE = 0.78f

private val CURSOR_ARM_UNITS = 3
private const val ARC_STEP_DEG = 3.0
private const val GLYPH_EM = 8

private val CURSOR_DOT = 3.dp
private val CURSOR_RING = 1.5.dp
private val CURSOR_SHADOW = 5.dp
private val BAND_PIXEL_ROOT = 7f
private val BAND_PIXEL_TIP = 2f
private val BAND_THIN = 0.6f
private val CURSOR_SHADOW_ALPHA = 0.4f

private fun readLatestSelect(latestSelect: State<((Int) -> Unit)?>): ((Int) -> Unit)? = latestSelect.value

private fun readLatestDismiss(latestDismiss: State<(() -> Unit)?>): (() -> Unit)? = latestDismiss.value

private fun readLatestScroll(latestScroll: State<((Int) -> Unit)?>): ((Int) -> Unit)? = latestScroll.value

internal fun pick(state: RadialMenuState, latestSelect: State<((Int) -> Unit)?>, latestDismiss: State<(() -> Unit)?>) {
    val index = state.select()
    // A negative index means nothing was selected, so dismiss runs instead. The callbacks are read
    // at call time, so the current value of each State is used.
    if (index >= 0) readLatestSelect(latestSelect)?.invoke(index) else readLatestDismiss(latestDismiss)?.invoke()
}

private fun pageDotWidth(width: State<Dp>): Dp = width.value

private fun snappedWheelText(
    textStyle: TextStyle,
    square: Boolean,
    density: Density,
    ratio: Float,
): TextStyle {
    if (!square || !textStyle.fontSize.isSp) return textStyle
    // For pixel-art wheels, snap the font size to a whole multiple of the glyph height in pixels,
    // then convert back to sp.
    val pxPerSp = density.density * density.fontScale * ratio
    // Example: 14sp at density 2, fontScale 1 and ratio 1 gives 28px, which is 3.5 glyphs. That
    // rounds to 4, so the result is 32px, or 16sp. The result is never below one glyph height.
    val multiple = (textStyle.fontSize.value * pxPerSp / GLYPH_EM).roundToInt().coerceAtLeast(1)
    return textStyle.copy(fontSize = (multiple * GLYPH_EM / pxPerSp).sp)
}

private fun wedgePathPolar(center: Offset, r: Float, a: Double) = Offset(
    center.x + (cos(a) * r).toFloat(),
    center.y + (sin(a) * r).toFloat(),
)

/**
 * Moves the edge inward by the angle asin(halfGap / r), so the gap keeps a width of halfGap on
 * each side at radius r. The ratio is clamped to 1 because asin is undefined above 1 when r is
 * smaller than halfGap.
 */
private fun wedgeStartEdge(start: Double, halfGap: Float, center: Offset, r: Float) =
    wedgePathPolar(center, r, start + asin(min((halfGap / r).toDouble(), 1.0)))

private fun wedgeEndEdge(end: Double, halfGap: Float, center: Offset, r: Float) =
    wedgePathPolar(center, r, end - asin(min((halfGap / r).toDouble(), 1.0)))

private fun wedgeArc(path: Path, center: Offset, r: Float, from: Double, to: Double) {
    // Splits the arc into straight segments of at most ARC_STEP_DEG. For example, a 90 degree arc
    // gives 30 segments. The loop starts at 1 because the path is expected to be at the from point
    // already.
    val steps = max(1, ceil(Math.toDegrees(abs(to - from)) / ARC_STEP_DEG).toInt())
    for (s in 1..steps) {
        val point = wedgePathPolar(center, r, from + (to - from) * s / steps)
        path.lineTo(point.x, point.y)
    }
}

/**
 * Casts a ray from center, shifted sideways by shift along the perpendicular, and returns where it
 * first meets the square of half-size half. The 1e-6 guards skip an axis the ray runs parallel to,
 * which would otherwise divide by zero.
 */
private fun squareWedgeCut(center: Offset, half: Float, angle: Double, shift: Float): Offset {
    val dx = cos(angle).toFloat()
    val dy = sin(angle).toFloat()
    val sx = -dy * shift
    val sy = dx * shift
    var t = Float.MAX_VALUE
    if (abs(dx) > 1e-6f) t = min(t, ((if (dx > 0f) half else -half) - sx) / dx)
    if (abs(dy) > 1e-6f) t = min(t, ((if (dy > 0f) half else -half) - sy) / dy)
    return Offset(center.x + sx + t * dx, center.y + sy + t * dy)
}

private fun squareWedgeCorner(center: Offset, half: Float, angle: Double) =
    Offset(center.x + sign(cos(angle)).toFloat() * half, center.y + sign(sin(angle)).toFloat() * half)

private fun DrawScope.drawPixelCross(ox: Float, oy: Float, thick: Float, reach: Float, color: Color) {
    drawRect(color, Offset(ox - reach, oy - thick / 2f), Size(reach * 2f, thick))
    drawRect(color, Offset(ox - thick / 2f, oy - reach), Size(thick, reach * 2f))
}

private fun DrawScope.drawPixelBand(
    path: Path,
    center: Offset,
    tip: Offset,
    hubPx: Float,
    stretch: Float,
    color: Color,
) {
    // If bandStart gives null, nothing is drawn.
    val start = bandStart(tip, hubPx, true) ?: return
    // The pixel size is at least 1, so the divisions below never divide by zero.
    val pixel = max(1f, 1.dp.toPx().roundToInt().toFloat())
    val a = center + start
    val b = center + tip
    val span = (b - a).getDistance()
    val steps = max(1, (span / pixel).toInt())
    // The root size shrinks as stretch grows. At stretch 1 it is 7 * 0.4 = 2.8 cells, tapering
    // toward BAND_PIXEL_TIP cells at the tip.
    val root = BAND_PIXEL_ROOT * (1f - BAND_THIN * stretch)
    // The path is reused between calls, so earlier rects must be cleared first.
    path.reset()
    for (i in 0..steps) {
        val t = i / steps.toFloat()
        val cells = max(1, (root + (BAND_PIXEL_TIP - root) * t).roundToInt())
        val hit = cells * pixel
        val origin = a + (b - a) * t
        val cx = ((origin.x - hit / 2f) / pixel).roundToInt() * pixel
        val cy = ((origin.y - hit / 2f) / pixel).roundToInt() * pixel
        path.addRect(Rect(cx, cy, cx + hit, cy + hit))
    }
    drawPath(path, color)
}

private fun DrawScope.drawPixelCursor(
    x: Float,
    y: Float,
    fill: Color,
    shadow: Color?,
    ink: Color,
    inkEdge: Color,
) {
    val pixel = max(1f, 1.dp.toPx().roundToInt().toFloat())
    val cx = (x / pixel).roundToInt() * pixel
    val cy = (y / pixel).roundToInt() * pixel
    val arm = CURSOR_ARM_UNITS * pixel
    if (shadow != null) {
        // Draw order sets the layering. The 4-pixel edge cross reaches one pixel past the 2-pixel
        // ink cross on every side, so the edge shows as a one-pixel outline.
        drawPixelCross(cx + pixel, cy + pixel, pixel * 4f, arm + pixel * 2f, shadow.copy(alpha = CURSOR_SHADOW_ALPHA))
    }
    drawPixelCross(cx, cy, pixel * 4f, arm + pixel * 2f, inkEdge)
    drawPixelCross(cx, cy, pixel * 2f, arm + pixel, ink)
    drawRect(fill, Offset(cx - pixel, cy - pixel), Size(pixel * 2f, pixel * 2f))
}

private fun DrawScope.drawRoundCursor(
    x: Float,
    y: Float,
    fill: Color,
    outline: Color,
    shadow: Color?,
) {
    val center = Offset(x, y)
    val dot = CURSOR_DOT.toPx()
    val ring = CURSOR_RING.toPx()
    if (shadow != null) {
        val shadowOffset = CURSOR_RING.toPx()
        drawCircle(shadow.copy(alpha = CURSOR_SHADOW_ALPHA * 0.5f), CURSOR_SHADOW.toPx(), center + Offset(0f, shadowOffset))
        drawCircle(shadow.copy(alpha = CURSOR_SHADOW_ALPHA), dot + ring * 2f, center + Offset(0f, shadowOffset * 0.5f))
    }
    drawCircle(outline, dot + ring, center)
    drawCircle(fill, dot, center)
}

private fun GraphicsLayerScope.applyScaleAndAlpha(visibility: Animatable<Float, AnimationVector1D>) {
    val v = visibility.value
    // Example: v = 0 gives scale 0.78, v = 0.5 gives 0.89, and v = 1 gives 1.
    val scale = HIDDEN_SCALE + (1f - HIDDEN_SCALE) * v
    scaleX = scale
    scaleY = scale
    alpha = v
}

private fun GraphicsLayerScope.applyAlpha(visibility: Animatable<Float, AnimationVector1D>) {
    alpha = visibility.value
}
