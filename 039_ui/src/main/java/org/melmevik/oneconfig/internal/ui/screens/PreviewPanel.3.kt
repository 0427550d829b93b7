/*
 * Computes placement for a floating preview panel whose position runs from a negative min up to
 * zero on each axis, zero being the right or bottom edge. nearestEdge picks the closest edge for
 * hideOffset and snapToNearestEdge, while resizedScale clamps into the range from
 * previewScaleRange.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import kotlin.math.min

// Offset that slides the panel out past its nearest edge.
fun hideOffset(at: Offset, min: Offset, panel: Offset, gap: Float): Offset =
    when (nearestEdge(at, min)) {
        // Distance to the right edge plus panel width and gap, so the panel ends fully past that
        // edge.
        PanelEdge.Right -> Offset(-at.x + panel.x + gap, 0f)
        PanelEdge.Left -> Offset(-(at.x - min.x + panel.x + gap), 0f)
        PanelEdge.Bottom -> Offset(0f, -at.y + panel.y + gap)
        PanelEdge.Top -> Offset(0f, -(at.y - min.y + panel.y + gap))
    }

// Scale range for the preview: capped at 1.5 and by how often the base size fits into the area.
fun previewScaleRange(base: Size, area: Size): ClosedFloatingPointRange<Float> {
    val max = minOf(1.5f, area.width / base.width, area.height / base.height)
    // The lower bound is capped by max so the range is never inverted; a 400x300 base in an
    // 800x450 area gives 0.75..1.5.
    return minOf(0.75f, max)..max
}

// New scale from a drag on one edge toward (right, bottom); opposite edges shrink it.
fun resizedScale(from: Float, delta: Offset, right: Boolean, bottom: Boolean, base: Offset, range: ClosedFloatingPointRange<Float>): Float {
    val dx = if (right) delta.x else -delta.x
    val dy = if (bottom) delta.y else -delta.y
    // Averages both axes: from 1.0, a 40 px right drag on a 400 px base gives 1.05.
    return (from + (dx / base.x + dy / base.y) / 2f).coerceIn(range.start, range.endInclusive)
}

// Which edge is closest to the current position.
fun nearestEdge(at: Offset, min: Offset): PanelEdge {
    val toRight = -at.x
    val toLeft = at.x - min.x
    val toBottom = -at.y
    val toTop = at.y - min.y
    // Ties go to Right or Left over Bottom or Top, and then to Right or Bottom.
    return if (min(toRight, toLeft) <= min(toBottom, toTop)) {
        if (toRight <= toLeft) PanelEdge.Right else PanelEdge.Left
    } else {
        if (toBottom <= toTop) PanelEdge.Bottom else PanelEdge.Top
    }
}

private fun snapToEdge(value: Float, min: Float, distance: Float): Float = when {
    // Checked first, so when both ends are within distance the zero end wins.
    value > -distance -> 0f
    value < min + distance -> min
    else -> value
}

// Pins the position to its nearest edge and snaps the other axis to a corner when within cornerDistance.
fun snapToNearestEdge(at: Offset, min: Offset, cornerDistance: Float): Offset = when (nearestEdge(at, min)) {
    PanelEdge.Right -> Offset(0f, snapToEdge(at.y, min.y, cornerDistance))
    PanelEdge.Left -> Offset(min.x, snapToEdge(at.y, min.y, cornerDistance))
    PanelEdge.Bottom -> Offset(snapToEdge(at.x, min.x, cornerDistance), 0f)
    PanelEdge.Top -> Offset(snapToEdge(at.x, min.x, cornerDistance), min.y)
}
