/*
 * Measures and draws distance guides for a HUD layout editor. `hudSideGaps` and `hudMeasurement`
 * work in HUD units and return line segments that carry their own lengths. The `DrawScope`
 * functions multiply every coordinate by `mcToScreen` just before drawing, so stroke widths, ticks
 * and badges stay fixed in screen pixels while badge labels show unscaled HUD distances.
 * `hudBadgeRadius` is read during composition and passed in as `badgeRadius`, because the draw
 * functions run outside composition.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.melmevik.compose.backend.drawPoly
import org.melmevik.compose.render.PolyFont
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.cornerRadiusOrNull

val hudMeasureColor: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color(0xFFF24822)
val hudSpacingColor: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color(0xFFFF3EA5)
private val hudSideGapLineColor: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.45f)
private val hudSideGapBadgeColor: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color(0xE6202020)
private val hudGridColor: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.07f)

private val hudMeasureDashEffect = PathEffect.dashPathEffect(floatArrayOf(3f, 3f), 0f)

private const val MEASURE_EPSILON = 0.05f
private const val MEASURE_TICK_PX = 3f
private const val MEASURE_BADGE_HEIGHT = 14f
private const val MEASURE_BADGE_PADDING = 4f

/**
 * Rounds the magnitude to tenths and drops a trailing ".0", discarding the sign: -12.34 gives
 * tenths 123 and "12.3", while 7.96 gives 80 and "8".
 */
fun formatHudPx(value: Float): String {
    val tenths = (abs(value) * 10f).roundToInt()
    return if (tenths % 10 == 0) "${tenths / 10}" else "${tenths / 10}.${tenths % 10}"
}

/**
 * The four side gaps of [rect]: the distance to the nearest of [obstacles] sharing its row or
 * column on each side, or to the [screen] edge when there is none.
 */
fun hudSideGaps(rect: Rect, obstacles: List<Rect>, screen: Rect): List<HudMeasureLine> {
    // A side left null after the loop measures to the matching `screen` edge instead of an
    // obstacle.
    var left: Rect? = null
    var right: Rect? = null
    var up: Rect? = null
    var down: Rect? = null
    for (obstacle in obstacles) {
        // Strict comparisons mean an obstacle that only touches the rect's top or bottom edge does
        // not share its row.
        val rowOverlap = obstacle.top < rect.bottom && rect.top < obstacle.bottom
        val columnOverlap = obstacle.left < rect.right && rect.left < obstacle.right
        if (rowOverlap) {
            // The epsilon lets an obstacle touching, or overlapping by up to 0.05, still count as
            // lying to the left. Among the candidates, the largest right edge (the closest one)
            // wins, and the other three sides follow the same pattern.
            if (obstacle.right <= rect.left + MEASURE_EPSILON && (left == null || obstacle.right > left.right)) {
                left = obstacle
            }
            if (obstacle.left >= rect.right - MEASURE_EPSILON && (right == null || obstacle.left < right.left)) {
                right = obstacle
            }
        }
        if (columnOverlap) {
            if (obstacle.bottom <= rect.top + MEASURE_EPSILON && (up == null || obstacle.bottom > up.bottom)) {
                up = obstacle
            }
            if (obstacle.top >= rect.bottom - MEASURE_EPSILON && (down == null || obstacle.top < down.top)) {
                down = obstacle
            }
        }
    }

    val lines = ArrayList<HudMeasureLine>(4)
    fun addLine(from: Offset, to: Offset) {
        val value = (to - from).getDistance()
        // Drops zero-length segments and any segment that runs backwards. A backwards segment
        // appears when an epsilon-overlapping obstacle's edge lies just past the rect's edge, or
        // when the rect extends beyond the screen.
        if (value > MEASURE_EPSILON && to.x >= from.x && to.y >= from.y) {
            lines.add(HudMeasureLine(from, to, value))
        }
    }
    // Centres the line on the span the two boxes share: rect top 10 and bottom 30 with an obstacle
    // from 20 to 50 gives y = (20 + 30) / 2 = 25. Without an obstacle, the line runs through the
    // rect's centre.
    fun rowY(obstacle: Rect?) = obstacle?.let { (max(it.top, rect.top) + min(it.bottom, rect.bottom)) / 2f } ?: rect.center.y
    fun columnX(obstacle: Rect?) = obstacle?.let { (max(it.left, rect.left) + min(it.right, rect.right)) / 2f } ?: rect.center.x

    var y = rowY(left)
    addLine(Offset(left?.right ?: screen.left, y), Offset(rect.left, y))
    y = rowY(right)
    addLine(Offset(rect.right, y), Offset(right?.left ?: screen.right, y))
    var x = columnX(up)
    addLine(Offset(x, up?.bottom ?: screen.top), Offset(x, rect.top))
    x = columnX(down)
    addLine(Offset(x, rect.bottom), Offset(x, down?.top ?: screen.bottom))
    return lines
}

/**
 * Distance guides between [a] and [b]: the offsets between matching edges when the boxes
 * overlap, otherwise the gap along each axis on which they are separated.
 */
fun hudMeasurement(a: Rect, b: Rect): HudMeasurement {
    val lines = ArrayList<HudMeasureLine>(4)
    val extensions = ArrayList<Pair<Offset, Offset>>(2)

    // Unlike the side-gap helper, this keeps segments in either direction, since every caller
    // below already orders the endpoints with `min`/`max`.
    fun addLine(from: Offset, to: Offset) {
        val value = (to - from).getDistance()
        if (value > MEASURE_EPSILON) {
            lines.add(HudMeasureLine(from, to, value))
        }
    }

    val columnsOverlap = a.left < b.right && b.left < a.right
    val rowsOverlap = a.top < b.bottom && b.top < a.bottom

    // Each of the four edge pairs yields one segment through `a`'s centre. Identical edges yield
    // zero length and are filtered out, so aligned boxes show fewer lines.
    if (columnsOverlap && rowsOverlap) {
        // the boxes overlap — show the offsets between their matching edges
        val y = a.center.y
        addLine(Offset(min(a.left, b.left), y), Offset(max(a.left, b.left), y))
        addLine(Offset(min(a.right, b.right), y), Offset(max(a.right, b.right), y))
        val x = a.center.x
        addLine(Offset(x, min(a.top, b.top)), Offset(x, max(a.top, b.top)))
        addLine(Offset(x, min(a.bottom, b.bottom)), Offset(x, max(a.bottom, b.bottom)))
        return HudMeasurement(b, lines, extensions)
    }

    if (!columnsOverlap) {
        // horizontal gap, centred on the shared rows when they overlap
        val y = if (rowsOverlap) (max(a.top, b.top) + min(a.bottom, b.bottom)) / 2f else a.center.y
        // Because the columns do not overlap, `b` lies wholly to one side of `a`: a spanning 0 to
        // 10 and b spanning 15 to 30 gives a line from 10 to 15 with value 5.
        val obstacleEdge = if (a.right <= b.left) b.left else b.right
        val ownEdge = if (a.right <= b.left) a.right else a.left
        addLine(Offset(min(ownEdge, obstacleEdge), y), Offset(max(ownEdge, obstacleEdge), y))
        if (!rowsOverlap) {
            // extend b's facing edge out to the measurement line
            val ownY = if (y < b.top) b.top else b.bottom
            extensions.add(Offset(obstacleEdge, y) to Offset(obstacleEdge, ownY))
        }
    }

    if (!rowsOverlap) {
        // Mirrors the horizontal case on the other axis. When the boxes are separated diagonally,
        // both blocks run, giving two lines and two extensions.
        val x = if (columnsOverlap) (max(a.left, b.left) + min(a.right, b.right)) / 2f else a.center.x
        val obstacleEdge = if (a.bottom <= b.top) b.top else b.bottom
        val ownEdge = if (a.bottom <= b.top) a.bottom else a.top
        addLine(Offset(x, min(ownEdge, obstacleEdge)), Offset(x, max(ownEdge, obstacleEdge)))
        if (!columnsOverlap) {
            val ownX = if (x < b.left) b.left else b.right
            extensions.add(Offset(x, obstacleEdge) to Offset(ownX, obstacleEdge))
        }
    }
    return HudMeasurement(b, lines, extensions)
}

/** The active theme's button corner radius, capped at 3dp. */
@Composable
fun hudBadgeRadius(): Dp {
    // Falls back to 3dp when there is no active theme, no button shape, or the shape yields no
    // radius.
    return minOf(3.dp, ThemeRegistry.activeTheme?.buttonShape?.cornerRadiusOrNull() ?: 3.dp)
}

private fun DrawScope.drawHudPxBadge(label: String, center: Offset, color: Color, badgeRadius: Dp) {
    val font = PolyFont.default(9f)
    val textWidth = font.measureTextWidth(label)
    val metrics = font.metrics
    val textHeight = metrics.descent - metrics.ascent

    val badgeWidth = textWidth + MEASURE_BADGE_PADDING * 2f
    // The clamp keeps the badge inside the canvas. `coerceAtLeast(0f)` stops the upper bound
    // falling below zero, which would make `coerceIn` throw when the badge is wider or taller than
    // the canvas.
    val left = (center.x - badgeWidth / 2f).coerceIn(0f, (size.width - badgeWidth).coerceAtLeast(0f))
    val top = (center.y - MEASURE_BADGE_HEIGHT / 2f).coerceIn(0f, (size.height - MEASURE_BADGE_HEIGHT).coerceAtLeast(0f))

    val cornerRadius = badgeRadius.toPx()
    drawRoundRect(
        color = color,
        topLeft = Offset(left, top),
        size = Size(badgeWidth, MEASURE_BADGE_HEIGHT),
        cornerRadius = CornerRadius(cornerRadius, cornerRadius),
    )
    // vertically centre the text in the badge
    val textY = top + (MEASURE_BADGE_HEIGHT - textHeight) / 2f - metrics.ascent
    drawPoly { it.renderer.text(label, left + MEASURE_BADGE_PADDING, textY, Color.White.toArgb(), font) }
}

private fun DrawScope.drawHudDimension(
    from: Offset,
    to: Offset,
    value: Float,
    lineColor: Color,
    badgeColor: Color,
    mcToScreen: Float,
    badgeRadius: Dp,
) {
    // Only the geometry is scaled. The `value` passed to the badge stays in HUD units.
    val a = from * mcToScreen
    val b = to * mcToScreen
    drawLine(lineColor, a, b, strokeWidth = 1f)
    // Ticks are drawn perpendicular to the line. An exactly diagonal line counts as vertical and
    // gets horizontal ticks.
    val horizontal = abs(b.y - a.y) < abs(b.x - a.x)
    val tick = if (horizontal) Offset(0f, MEASURE_TICK_PX) else Offset(MEASURE_TICK_PX, 0f)
    drawLine(lineColor, a - tick, a + tick, strokeWidth = 1f)
    drawLine(lineColor, b - tick, b + tick, strokeWidth = 1f)
    drawHudPxBadge(formatHudPx(value), (a + b) / 2f, badgeColor, badgeRadius)
}

fun DrawScope.drawHudMeasurement(measurement: HudMeasurement, mcToScreen: Float, badgeRadius: Dp) {
    // outline of the measured target
    val r = measurement.target
    // The target is `b` from `hudMeasurement`, outlined as a 1px stroke in screen space.
    drawRect(
        color = hudMeasureColor,
        topLeft = Offset(r.left * mcToScreen, r.top * mcToScreen),
        size = Size((r.right - r.left) * mcToScreen, (r.bottom - r.top) * mcToScreen),
        style = Stroke(width = 1f),
    )

    // Extensions are dashed and carry no badge, because they mark edges rather than distances.
    for ((from, to) in measurement.extensions) {
        drawLine(
            color = hudMeasureColor,
            start = from * mcToScreen,
            end = to * mcToScreen,
            strokeWidth = 1f,
            pathEffect = hudMeasureDashEffect,
        )
    }
    for (line in measurement.lines) {
        // The line and its badge share the measurement colour.
        drawHudDimension(line.from, line.to, line.value, hudMeasureColor, hudMeasureColor, mcToScreen, badgeRadius)
    }
}

/**
 * Drag feedback overlay: snap guides, dashed side gaps with their badges, and spacing markers
 * between elements.
 */
fun DrawScope.drawHudDragFeedback(result: HudSnapResult, mcToScreen: Float, badgeRadius: Dp) {
    // For a guide, `position` is the fixed coordinate on its axis, and `start` and `end` span the
    // other axis. A vertical guide at x = `position` runs from y = `start` to `end`.
    for (guide in result.guides) {
        val p = guide.position * mcToScreen
        val a = guide.start * mcToScreen
        val b = guide.end * mcToScreen
        if (guide.vertical) {
            drawLine(hudMeasureColor, Offset(p, a), Offset(p, b), strokeWidth = 1f)
        } else {
            drawLine(hudMeasureColor, Offset(a, p), Offset(b, p), strokeWidth = 1f)
        }
    }
    // Side gaps get a dashed, translucent line with no end ticks and a dark badge, so they read as
    // secondary to the spacing markers.
    for (line in result.sideGaps) {
        val a = line.from * mcToScreen
        val b = line.to * mcToScreen
        drawLine(hudSideGapLineColor, a, b, strokeWidth = 1f, pathEffect = hudMeasureDashEffect)
        drawHudPxBadge(formatHudPx(line.value), (a + b) / 2f, hudSideGapBadgeColor, badgeRadius)
    }
    for (gap in result.gaps) {
        // Spacing markers take their length from `gap.size` rather than recomputing it from the
        // endpoints.
        drawHudDimension(gap.from, gap.to, gap.size, hudSpacingColor, hudSpacingColor, mcToScreen, badgeRadius)
    }
}

/** Grid lines every [step] HUD units, skipped when they would be closer than 2px. */
fun DrawScope.drawHudGrid(step: Float, mcToScreen: Float) {
    val spacing = step * mcToScreen
    // Step 4 at scale 0.4 gives 1.6px spacing, so nothing is drawn. Starting at `spacing` rather
    // than 0 means no line is drawn on the canvas edge itself.
    if (spacing < 2f) return
    var x = spacing
    while (x < size.width) {
        drawLine(hudGridColor, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
        x += spacing
    }
    var y = spacing
    while (y < size.height) {
        drawLine(hudGridColor, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
        y += spacing
    }
}
