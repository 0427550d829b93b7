package org.melmevik.design.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sin

private val QUARTER = PI / 2
private val EIGHTH = PI / 4

private fun squareWedgePath(
    center: Offset,
    inner: Float,
    outer: Float,
    start: Double,
    end: Double,
    halfGap: Float,
): Path {
    // Build the wedge as straight segments along the square perimeter: the outer
    // square from `start` to `end` through the square corners in between, then back
    // along the inner square. The radial edges are shifted by `halfGap` into the
    // wedge so that neighbouring wedges are separated by a small gap.

    // Point where the ray at `angle` meets the square of half-size `half`.
    fun corner(half: Float, angle: Double): Offset {
        val cosA = cos(angle).toFloat()
        val sinA = sin(angle).toFloat()
        val kx = if (cosA != 0f) half / abs(cosA) else Float.MAX_VALUE
        val ky = if (sinA != 0f) half / abs(sinA) else Float.MAX_VALUE
        // The nearer side wins, and Float.MAX_VALUE keeps an axis-parallel ray off the sides it
        // never meets. At 45° with half 10, k ≈ 14.14, giving (10, 10) from center.
        val k = min(kx, ky)
        return Offset(center.x + cosA * k, center.y + sinA * k)
    }

    // Point where the ray at `angle`, moved sideways by `shift`, meets the square
    // of half-size `half`.
    fun cut(half: Float, angle: Double, shift: Float): Offset {
        val cosA = cos(angle).toFloat()
        val sinA = sin(angle).toFloat()
        val ox = -sinA * shift
        // (-sin, cos) points toward increasing angle.
        val oy = cosA * shift
        val kx = if (cosA != 0f) (sign(cosA) * half - ox) / cosA else Float.MAX_VALUE
        val ky = if (sinA != 0f) (sign(sinA) * half - oy) / sinA else Float.MAX_VALUE
        val k = min(kx, ky)
        return Offset(center.x + ox + cosA * k, center.y + oy + sinA * k)
    }

    // Square corners strictly between start and end.
    val firstCorner = floor((start - EIGHTH) / QUARTER).toInt() + 1
    // Corners sit at π/4 + n·π/2. floor + 1 skips a corner equal to start, so start = π/4 gives
    // 3π/4 first.
    val cornerAngles = generateSequence(firstCorner) { it + 1 }
        .map { EIGHTH + it * QUARTER }
        .takeWhile { it < end }
        .toList()

    val path = Path()
    // Shift is positive at start and negative at end, so both radial edges move into the wedge.
    val outerStart = cut(outer, start, halfGap)
    path.moveTo(outerStart.x, outerStart.y)
    for (angle in cornerAngles) {
        val corner = corner(outer, angle)
        path.lineTo(corner.x, corner.y)
    }
    val outerEnd = cut(outer, end, -halfGap)
    path.lineTo(outerEnd.x, outerEnd.y)
    val innerEnd = cut(inner, end, -halfGap)
    path.lineTo(innerEnd.x, innerEnd.y)
    // Reversed so the outline doesn't cross itself.
    for (angle in cornerAngles.asReversed()) {
        val corner = corner(inner, angle)
        path.lineTo(corner.x, corner.y)
    }
    val innerStart = cut(inner, start, halfGap)
    path.lineTo(innerStart.x, innerStart.y)
    path.close()
    return path
}
