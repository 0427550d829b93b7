/*
 * Computes and paints measurement overlays for a HUD layout: a background grid, the distances
 * between two rectangles, the gaps from one rectangle to its nearest neighbours or the screen
 * edge, and snap feedback while dragging. The geometry functions return lines in unscaled
 * coordinates, each carrying its own length. The DrawScope functions multiply those coordinates by
 * mcToScreen only when painting, so badge labels always show unscaled values. Colours come from
 * the registry's active theme (falling back to polyfrostedDark) plus the accent colour. Every
 * badge is drawn through drawHudBadge.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.roundToInt
import org.melmevik.compose.backend.drawPoly
import org.melmevik.compose.render.PolyFont
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.design.ui.internal.themes.accentTextOn
import org.melmevik.design.ui.internal.themes.cornerRadiusOrNull
import org.melmevik.design.ui.internal.themes.polyfrostedDark
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry

/**
 * A dash pattern of 3 px on and 3 px off, shared by extension lines and side-gap lines.
 */
private val hudMeasureDashEffect = PathEffect.dashPathEffect(floatArrayOf(3f, 3f), 0f)

private fun getMeasureTheme(): UITheme = ThemeRegistry.activeTheme ?: polyfrostedDark

private val MEASURE_BADGE_RADIUS = 3.dp

@Composable
fun hudBadgeRadius(): Dp = PolyTheme.shape(MEASURE_BADGE_RADIUS).cornerRadiusOrNull() ?: 0.dp

/**
 * Drops the sign, rounds to tenths and omits a trailing ".0". For example 12.04 gives 120 tenths
 * and "12", 3.46 gives 35 tenths and "3.5", and -2.25 gives 23 tenths and "2.3".
 */
fun formatHudPx(value: Float): String {
    val tenths = (abs(value) * 10f).roundToInt()
    return if (tenths % 10 == 0) (tenths / 10).toString() else "${tenths / 10}.${tenths % 10}"
}

private const val SIDE_GAP_LINE_ALPHA = 0.45f
private const val SIDE_GAP_BADGE_ALPHA = 0.9f

private const val GRID_LINE_ALPHA = 0.07f

/**
 * Pairs the accent colour with the theme's text colour for content drawn on that accent.
 */
private fun guideColors(t: UITheme): Pair<Color, Color> {
    val accentColor = accent
    return accentColor to t.accentTextOn(accentColor)
}

/**
 * Lines start one step in from the top-left, so none is drawn at 0. If a step covers fewer than 2
 * screen px (for example step 10 at mcToScreen 0.15 gives 1.5 px), nothing is drawn.
 */
fun DrawScope.drawHudGrid(
    step: Float,
    mcToScreen: Float,
) {
    val stepPx = step * mcToScreen
    if (stepPx < 2f) return

    val gridColor = getMeasureTheme().onMedia.copy(alpha = GRID_LINE_ALPHA)
    var x = stepPx
    while (x < size.width) {
        drawLine(gridColor, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
        x += stepPx
    }

    var y = stepPx
    while (y < size.height) {
        drawLine(gridColor, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
        y += stepPx
    }
}

/**
 * value is the straight-line length from from to to, in the same unscaled units as the offsets.
 */
data class HudMeasureLine(
    val from: Offset,
    val to: Offset,
    val value: Float,
)

/**
 * target is the rectangle to outline. extensions are dashed leader segments that run from a
 * dimension line's end to the nearest edge of the target.
 */
data class HudMeasurement(
    val target: Rect,
    val lines: List<HudMeasureLine>,
    val extensions: List<Pair<Offset, Offset>>,
)

private const val MEASURE_EPSILON = 0.05f

/**
 * Measures from a to b. For example, with a = (0,0,10,10) and b = (20,5,30,15), the rectangles
 * overlap only in y. The row midpoint is y = 7.5, so one line runs from (10,7.5) to (20,7.5) with
 * value 10 and no extension is added.
 */
fun hudMeasurement(a: Rect, b: Rect): HudMeasurement {
    val lines = ArrayList<HudMeasureLine>(4)
    val extensions = ArrayList<Pair<Offset, Offset>>(2)
    // The comparisons are strict, so rectangles that only touch along an edge count as not
    // overlapping.
    val xOverlap = a.left < b.right && b.left < a.right
    val yOverlap = a.top < b.bottom && b.top < a.bottom

    fun add(from: Offset, to: Offset) {
        val v = (to - from).getDistance()
        if (v > MEASURE_EPSILON) lines.add(HudMeasureLine(from, to, v))
    }

    // When the rectangles intersect or nest, four lines through a's centre measure the offsets
    // between matching edges. Edges that coincide give zero length and are dropped by add.
    if (xOverlap && yOverlap) {
        val cy = a.center.y
        add(Offset(minOf(a.left, b.left), cy), Offset(maxOf(a.left, b.left), cy))
        add(Offset(minOf(a.right, b.right), cy), Offset(maxOf(a.right, b.right), cy))
        val cx = a.center.x
        add(Offset(cx, minOf(a.top, b.top)), Offset(cx, maxOf(a.top, b.top)))
        add(Offset(cx, minOf(a.bottom, b.bottom)), Offset(cx, maxOf(a.bottom, b.bottom)))
        return HudMeasurement(b, lines, extensions)
    }

    if (!xOverlap) {
        // Uses the middle of the shared vertical span when there is one, otherwise a's centre row.
        val y = if (yOverlap) (maxOf(a.top, b.top) + minOf(a.bottom, b.bottom)) / 2f else a.center.y
        val bEdge = if (a.right <= b.left) b.left else b.right
        val aEdge = if (a.right <= b.left) a.right else a.left
        add(Offset(minOf(aEdge, bEdge), y), Offset(maxOf(aEdge, bEdge), y))
        if (!yOverlap) {
            // With no overlap in either axis, the line can miss b. This leader joins its end to
            // b's nearer horizontal edge.
            val targetEdge = if (y < b.top) b.top else b.bottom
            extensions.add(Offset(bEdge, y) to Offset(bEdge, targetEdge))
        }
    }
    if (!yOverlap) {
        val x = if (xOverlap) (maxOf(a.left, b.left) + minOf(a.right, b.right)) / 2f else a.center.x
        val bEdge = if (a.bottom <= b.top) b.top else b.bottom
        val aEdge = if (a.bottom <= b.top) a.bottom else a.top
        add(Offset(x, minOf(aEdge, bEdge)), Offset(x, maxOf(aEdge, bEdge)))
        if (!xOverlap) {
            val targetEdge = if (x < b.left) b.left else b.right
            extensions.add(Offset(x, bEdge) to Offset(targetEdge, bEdge))
        }
    }
    return HudMeasurement(b, lines, extensions)
}

/**
 * For each side, finds the closest obstacle that shares a row or column with rect and lies wholly
 * beyond that side. If none is found, the screen edge is used. On equal distances the earlier
 * obstacle in the list is kept.
 */
fun hudSideGaps(rect: Rect, obstacles: List<Rect>, screen: Rect): List<HudMeasureLine> {
    var leftO: Rect? = null
    var rightO: Rect? = null
    var topO: Rect? = null
    var bottomO: Rect? = null
    for (o in obstacles) {
        val sharesRow = o.top < rect.bottom && rect.top < o.bottom
        val sharesCol = o.left < rect.right && rect.left < o.right
        if (sharesRow) {
            // The epsilon lets an obstacle that touches rect, or overlaps it by at most 0.05,
            // still count as beside it.
            if (o.right <= rect.left + MEASURE_EPSILON &&
                (leftO == null || o.right > leftO.right)
            ) {
                leftO = o
            }
            if (o.left >= rect.right - MEASURE_EPSILON &&
                (rightO == null || o.left < rightO.left)
            ) {
                rightO = o
            }
        }
        if (sharesCol) {
            if (o.bottom <= rect.top + MEASURE_EPSILON &&
                (topO == null || o.bottom > topO.bottom)
            ) {
                topO = o
            }
            if (o.top >= rect.bottom - MEASURE_EPSILON &&
                (bottomO == null || o.top < bottomO.top)
            ) {
                bottomO = o
            }
        }
    }
    val lines = ArrayList<HudMeasureLine>(4)

    // Skips negligible gaps and gaps whose end lies before their start.
    fun add(from: Offset, to: Offset) {
        val v = (to - from).getDistance()
        if (v > MEASURE_EPSILON && to.x >= from.x && to.y >= from.y) {
            lines.add(HudMeasureLine(from, to, v))
        }
    }

    // The line runs through the middle of the rows that rect and the obstacle share, so it lands
    // on both of them.
    val leftY = if (leftO == null) {
        rect.center.y
    } else {
        (maxOf(leftO.top, rect.top) + minOf(leftO.bottom, rect.bottom)) / 2f
    }
    add(Offset(leftO?.right ?: screen.left, leftY), Offset(rect.left, leftY))

    val rightY = if (rightO == null) {
        rect.center.y
    } else {
        (maxOf(rightO.top, rect.top) + minOf(rightO.bottom, rect.bottom)) / 2f
    }
    add(Offset(rect.right, rightY), Offset(rightO?.left ?: screen.right, rightY))

    val topX = if (topO == null) {
        rect.center.x
    } else {
        (maxOf(topO.left, rect.left) + minOf(topO.right, rect.right)) / 2f
    }
    add(Offset(topX, topO?.bottom ?: screen.top), Offset(topX, rect.top))

    val bottomX = if (bottomO == null) {
        rect.center.x
    } else {
        (maxOf(bottomO.left, rect.left) + minOf(bottomO.right, rect.right)) / 2f
    }
    add(Offset(bottomX, rect.bottom), Offset(bottomX, bottomO?.top ?: screen.bottom))
    return lines
}

/**
 * The badge width is the text width plus padding on both sides, and the badge height is fixed. h
 * is only the font's line height, used to centre the text vertically. Each position is clamped
 * into the canvas. coerceAtLeast(0) keeps the range valid when the badge is larger than the
 * canvas, since coerceIn throws if its maximum is below its minimum.
 */
fun DrawScope.drawHudBadge(
    label: String,
    center: Offset,
    color: Color,
    textColor: Color,
    badgeRadius: Dp,
) {
    val font = PolyFont.default(HUD_BADGE_FONT_SIZE)
    val metrics = font.metrics
    val w = font.measureTextWidth(label) + HUD_BADGE_PADDING * 2f
    val h = metrics.descent - metrics.ascent
    val x = (center.x - w / 2f).coerceIn(0f, (size.width - w).coerceAtLeast(0f))
    val y = (center.y - HUD_BADGE_HEIGHT / 2f).coerceIn(0f, (size.height - HUD_BADGE_HEIGHT).coerceAtLeast(0f))

    drawRoundRect(
        color = color,
        topLeft = Offset(x, y),
        size = Size(w, HUD_BADGE_HEIGHT),
        cornerRadius = CornerRadius(badgeRadius.toPx()),
    )
    val textX = x + HUD_BADGE_PADDING
    // Centres a text box of height h in the badge, then shifts it by ascent to reach the baseline,
    // matching h = descent - ascent.
    val textY = y + (HUD_BADGE_HEIGHT - h) / 2f - metrics.ascent
    val argb = textColor.toArgb()
    drawPoly {
        it.renderer.text(label, textX, textY, argb, font)
    }
}

/**
 * These sizes are screen pixels, applied after scaling.
 */
private const val MEASURE_END_DOT_PX = 2f
const val HUD_BADGE_HEIGHT = 16f
private const val HUD_BADGE_PADDING = 5f
private const val HUD_BADGE_FONT_SIZE = 10f

private fun DrawScope.drawHudDimension(
    from: Offset,
    to: Offset,
    value: Float,
    lineColor: Color,
    bg: Color,
    textColor: Color,
    mcToScreen: Float,
    badgeRadius: Dp,
) {
    val a = from * mcToScreen
    val b = to * mcToScreen
    drawLine(lineColor, a, b, strokeWidth = 1f, cap = StrokeCap.Round)
    drawCircle(lineColor, MEASURE_END_DOT_PX, a)
    drawCircle(lineColor, MEASURE_END_DOT_PX, b)
    drawHudBadge(formatHudPx(value), (a + b) / 2f, bg, textColor, badgeRadius)
}

/**
 * Painting order is target outline, then dashed extensions, then dimension lines, so badges sit on
 * top. Lines and badge backgrounds share the accent colour.
 */
fun DrawScope.drawHudMeasurement(
    measurement: HudMeasurement,
    mcToScreen: Float,
    badgeRadius: Dp,
) {
    val themeObj = getMeasureTheme()
    val (c, tc) = guideColors(themeObj)
    val t = measurement.target
    drawRect(
        color = c,
        topLeft = Offset(t.left * mcToScreen, t.top * mcToScreen),
        size = Size((t.right - t.left) * mcToScreen, (t.bottom - t.top) * mcToScreen),
        style = Stroke(width = 1f),
    )

    for ((o1, o2) in measurement.extensions) {
        drawLine(
            color = c,
            start = o1 * mcToScreen,
            end = o2 * mcToScreen,
            strokeWidth = 1f,
            pathEffect = hudMeasureDashEffect,
        )
    }

    for (d in measurement.lines) {
        drawHudDimension(d.from, d.to, d.value, c, c, tc, mcToScreen, badgeRadius)
    }
}

/**
 * A vertical guide is drawn at x = position from start to end, and a horizontal one at y =
 * position. Side gaps are painted in muted theme colours with dashes. Snapped gaps are drawn last
 * as solid accent dimensions labelled with their size.
 */
fun DrawScope.drawHudDragFeedback(
    result: HudSnapResult,
    mcToScreen: Float,
    badgeRadius: Dp,
) {
    val themeObj = getMeasureTheme()
    val (c, tc) = guideColors(themeObj)
    val sideLine = themeObj.onMedia.copy(alpha = SIDE_GAP_LINE_ALPHA)
    val sideBg = themeObj.pageSurface.copy(alpha = SIDE_GAP_BADGE_ALPHA)
    val sideText = themeObj.textColor

    for (guide in result.guides) {
        val p = guide.position * mcToScreen
        val s = guide.start * mcToScreen
        val e = guide.end * mcToScreen
        if (guide.vertical) {
            drawLine(c, Offset(p, s), Offset(p, e), strokeWidth = 1f)
        } else {
            drawLine(c, Offset(s, p), Offset(e, p), strokeWidth = 1f)
        }
    }

    for (d in result.sideGaps) {
        val a = d.from * mcToScreen
        val b = d.to * mcToScreen
        drawLine(sideLine, a, b, strokeWidth = 1f, pathEffect = hudMeasureDashEffect)
        drawHudBadge(formatHudPx(d.value), (a + b) / 2f, sideBg, sideText, badgeRadius)
    }

    for (g in result.gaps) {
        drawHudDimension(g.from, g.to, g.size, c, c, tc, mcToScreen, badgeRadius)
    }
}
