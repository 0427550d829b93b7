package org.melmevik.design.ui.components

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme

private val HOVER_MILLIS: Int = 140

// Upper bound, in px, for the blur radius of a glass backdrop.
private val MAX_GLASS_RADIUS_PX: Float = with(androidx.compose.ui.unit.Density(1f)) { 22.dp.toPx() }

/** Per-wedge hover pop 0..1, animated smoothly as the hovered slot changes. */
@Composable
private fun hoverPops(
    count: Int,
    active: Int,
): List<State<Float>> = (0 until count).map { i ->
    Motion.animateFloatAsState(if (i == active) 1f else 0f, tween(HOVER_MILLIS), "radialPop")
}

/** Whether [radius], scaled by [ratio] and converted to px, stays within [MAX_GLASS_RADIUS_PX]. */
@Composable
private fun fitsGlass(
    radius: Dp,
    ratio: Float,
): Boolean = with(LocalDensity.current) { radius.toPx() * ratio <= MAX_GLASS_RADIUS_PX }

private fun midAngle(
    index: Int,
    sector: Float,
): Double = Math.toRadians(index * sector - 90.0)

/**
 * This is 1 on the axes and about 0.707 on the diagonals.
 */
private fun squareReach(angle: Double): Float = max(abs(cos(angle)), abs(sin(angle))).toFloat()

/** One ring of wedges, drawn from the theme's colors, shadow and button shape. */
@Composable
private fun WheelRing(
    items: List<RadialMenuItem>,
    pops: List<State<Float>>,
    sector: Float,
    outer: Dp,
    inner: Dp,
    colors: WheelColors,
    glass: Boolean,
    square: Boolean,
) {
    val theme = PolyTheme.current
    val accent = PolyTheme.accent
    val border = theme.borderColor
    val shadow = theme.shadowColor
    // Square wheels always get a shadow, whatever the theme says.
    val shadowed = theme.shadowEnabled || square
    // This is null when the theme's button shape has no corners to take a radius from.
    val cornerShape = theme.buttonShape as? CornerBasedShape
    val enabled = items.map { it.enabled }
    Spacer(
        Modifier.size(outer * 2).drawWithCache {
            wheelRingDrawCache(
                cornerShape, square, outer, inner, enabled, shadow, sector,
                shadowed, glass, pops, colors, accent, border,
            )
        },
    )
}

/**
 * Closed wedge between [inner] and [outer] from [start] to [end], its straight edges inset by [halfGap]
 * and its corners rounded by up to [corner].
 */
private fun wedgePath(
    center: Offset,
    inner: Float,
    outer: Float,
    start: Double,
    end: Double,
    halfGap: Float,
    corner: Float,
): Path {
    // An edge kept halfGap from the radial line through start crosses a circle of radius r at
    // asin(halfGap / r) past start. For example, halfGap 4 and outer 80 give about 0.05 rad.
    val os = start + Math.asin((halfGap / outer).toDouble())
    val oe = end - Math.asin((halfGap / outer).toDouble())
    // The inner radius may be smaller than halfGap, and asin of a ratio above 1 is NaN, so the
    // ratio is capped at 1.
    val ist = start + Math.asin((halfGap / inner).coerceAtMost(1f).toDouble())
    val ie = end - Math.asin((halfGap / inner).coerceAtMost(1f).toDouble())
    // corners stay within a third of the ring's width and of the inner arc, so the straight edges survive
    val innerArc = (ie - ist).coerceAtLeast(0.0) * inner
    val c = corner.coerceAtMost((outer - inner) / 3f).coerceAtMost((innerArc / 3.0).toFloat()).coerceAtLeast(0f)
    val path = Path()
    // start edge, outward
    val sOut = startEdge(start, halfGap, center, inner + c)
    path.moveTo(sOut.x, sOut.y)
    val os0 = startEdge(start, halfGap, center, outer - c)
    path.lineTo(os0.x, os0.y)
    // outer arc, then the end edge inward
    val os1 = os + c / outer
    val oe1 = oe - c / outer
    // The control point is the sharp corner, so the curve rounds it off.
    path.quadraticTo(startEdge(start, halfGap, center, outer).x, startEdge(start, halfGap, center, outer).y, polar(center, outer, os1).x, polar(center, outer, os1).y)
    arc(path, center, outer, os1, oe1)
    val c2 = endEdge(end, halfGap, center, outer)
    val c3 = endEdge(end, halfGap, center, outer - c)
    path.quadraticTo(c2.x, c2.y, c3.x, c3.y)
    val ef0 = endEdge(end, halfGap, center, inner + c)
    path.lineTo(ef0.x, ef0.y)
    // inner arc, back to the start
    val ief1 = ie - c / inner
    val ist1 = ist + c / inner
    path.quadraticTo(endEdge(end, halfGap, center, inner).x, endEdge(end, halfGap, center, inner).y, polar(center, inner, ief1).x, polar(center, inner, ief1).y)
    arc(path, center, inner, ief1, ist1)
    path.quadraticTo(startEdge(start, halfGap, center, inner).x, startEdge(start, halfGap, center, inner).y, sOut.x, sOut.y)
    path.close()
    return path
}
