/*
 * Draws keyboard keycaps, arrow keys and a mouse glyph, all coloured from the current PolyTheme.
 * Each public composable settles on a size and then hands a drawBehind or Canvas to one of two
 * renderers. The smooth renderer draws rounded shapes measured in dp. The pixel renderer, used
 * when the theme style is Pixel, fills whole cells on a grid whose cell is 1dp rounded to integer
 * pixels. Key content sits in a box lifted by the skirt so it centres on the face, and the mouse
 * renderers take a left offset so a drag trail can fill a strip before the mouse.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ThemeStyle
import kotlin.math.roundToInt

/**
 * KEY_SKIRT serves twice: it is the extra rim thickness at the bottom of every cap and mouse, and
 * it is the bottom padding that lifts key content onto the face.
 */
private val KEY_HEIGHT = 23.dp
private val KEY_SKIRT = 1.dp
private val KEY_MAX_RADIUS = 6.dp
private val ARROW_KEY = 20.dp
private val ARROW_ICON = 11.dp
private val ARROW_GAP = 2.dp
private val MOUSE_WIDTH = 15.dp
private val MOUSE_HEIGHT = 22.dp
private val DRAG_TRAIL = 8.dp

private class KeyCapColors(
    val face: Color,
    val rim: Color,
)

/**
 * The face and rim are the theme background pushed 6% and 20% toward the text colour, forced to
 * full alpha. A tint then pulls the face only 16% toward itself but the rim 55%, so a tinted key
 * shows a strongly coloured edge around a lightly coloured face.
 */
@Composable
private fun keyCapColors(tint: Color? = null): KeyCapColors {
    val theme = PolyTheme.current
    val face = lerp(theme.componentBackground, theme.textColor, 0.06f).copy(alpha = 1f)
    val rim = lerp(theme.componentBackground, theme.textColor, 0.2f).copy(alpha = 1f)
    if (tint == null) return KeyCapColors(face, rim)
    return KeyCapColors(
        face = lerp(face, tint, 0.16f),
        rim = lerp(rim, tint, 0.55f),
    )
}

/**
 * Rounds 1dp to whole pixels and never goes below 1, so pixel-style cells land on pixel
 * boundaries. At density 2.625 a cell is 3px; at 0.75 it is 1px.
 */
private fun DrawScope.pixelUnit(): Float = 1.dp.toPx().roundToInt().coerceAtLeast(1).toFloat()

/**
 * Fills the whole area with the rim, then lays the face on top. The face is inset 1dp at the top
 * and sides and 1dp plus depth at the bottom, which gives a thicker lower edge. Its radius shrinks
 * by the same 1dp, floored at zero, so the two curves stay parallel.
 */
private fun DrawScope.drawSmoothKeyCap(colors: KeyCapColors, radius: Float, depth: Float) {
    val unit = 1.dp.toPx()
    val w = size.width
    val h = size.height
    drawRoundRect(
        color = colors.rim,
        topLeft = Offset.Zero,
        size = Size(w, h),
        cornerRadius = CornerRadius(radius),
    )
    drawRoundRect(
        color = colors.face,
        topLeft = Offset(unit, unit),
        size = Size(w - unit * 2, h - unit * 2 - depth),
        cornerRadius = CornerRadius((radius - unit).coerceAtLeast(0f)),
    )
}

/**
 * Counts the whole cells that fit and drops any leftover fraction. Two overlapping rim rectangles,
 * one missing its end columns and one its end rows, leave each corner cell empty. The face is
 * three rows shorter than the cap, so a 46px cap with 2px cells has 23 rows: face rows 1 to 20 and
 * rim rows 21 and 22.
 */
private fun DrawScope.drawPixelKeyCap(colors: KeyCapColors) {
    val p = pixelUnit()
    val cw = (size.width / p).toInt()
    val ch = (size.height / p).toInt()

    // Parts with no width or height are skipped, so a cap too small for a part just leaves that
    // part out.
    fun cells(x: Int, y: Int, w: Int, h: Int, color: Color) {
        if (w > 0 && h > 0) drawRect(color, Offset(x * p, y * p), Size(w * p, h * p))
    }

    cells(1, 0, cw - 2, ch, colors.rim)
    cells(0, 1, cw, ch - 2, colors.rim)
    cells(1, 1, cw - 2, ch - 3, colors.face)
}

@Composable
private fun KeyCapFrame(
    modifier: Modifier,
    width: Dp?,
    height: Dp,
    tint: Color?,
    content: @Composable () -> Unit,
) {
    val theme = PolyTheme.current
    val pixel = theme.style == ThemeStyle.Pixel
    val colors = keyCapColors(tint)
    val density = LocalDensity.current
    // The radius comes from the top-start corner of the theme button shape, resolved against a box
    // 100px wide and as tall as the key. Shapes that are not corner-based give square keys, and
    // every radius is capped at 6dp. The pixel renderer ignores the radius.
    val shape = theme.buttonShape as? CornerBasedShape
    val cornerPx = if (shape != null) shape.topStart.toPx(Size(100f, with(density) { height.toPx() }), density) else 0f
    val radius = cornerPx.coerceAtMost(with(density) { KEY_MAX_RADIUS.toPx() })
    val depthPx = with(density) { KEY_SKIRT.toPx() }

    // A pinned width fixes both sides. Otherwise the key hugs its content but is never narrower
    // than it is tall, so a one-character label still gets a square key.
    val sizing = if (width != null) Modifier.size(width, height) else Modifier.height(height).widthIn(min = height)
    // drawBehind comes before the padding, so the cap is drawn over the full size. The bottom
    // padding then moves the content centre to (height − skirt) / 2, which is the centre of the
    // face.
    Box(
        modifier = modifier
            .then(sizing)
            .drawBehind { if (pixel) drawPixelKeyCap(colors) else drawSmoothKeyCap(colors, radius, depthPx) }
            .padding(bottom = KEY_SKIRT),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/** A keycap outline to place your own [content] in (letters, icons, anything). */
@ExperimentalDesignUiApi
@Composable
fun KeyCap(
    modifier: Modifier = Modifier,
    width: Dp? = null,
    height: Dp? = null,
    tint: Color? = null,
    content: @Composable () -> Unit,
) {
    // A missing height falls back to 23dp.
    KeyCapFrame(modifier, width, height ?: KEY_HEIGHT, tint, content)
}

/**
 * A keycap labeled with text.
 *
 * Pass only [height] for a key that hugs its label, or pass [width] too to pin the size; a pinned
 * size keeps every key in a row the same length whatever its label.
 */
@ExperimentalDesignUiApi
@Composable
fun KeyCap(
    label: String,
    modifier: Modifier = Modifier,
    width: Dp? = null,
    height: Dp? = null,
    tint: Color? = null,
) {
    val theme = PolyTheme.current
    KeyCapFrame(modifier, width, height ?: KEY_HEIGHT, tint) {
        Text(
            text = label,
            // A pinned width gets a thin margin; a hugging key a wider one.
            modifier = Modifier.padding(horizontal = if (width != null) 3.dp else 8.dp),
            color = theme.textColor,
            style = theme.typography.captionMedium,
            maxLines = 1,
            textAlign = TextAlign.Center,
        )
    }
}

/** A single arrow keycap. */
@ExperimentalDesignUiApi
@Composable
fun ArrowKey(
    direction: ArrowDirection,
    modifier: Modifier = Modifier,
    size: Dp? = null,
    tint: Color? = null,
) {
    val theme = PolyTheme.current
    // The same value is used for both sides, so an arrow key is always square, 20dp by default.
    KeyCapFrame(modifier, size ?: ARROW_KEY, size ?: ARROW_KEY, tint) {
        // A single right-pointing icon is rotated by the direction's angle to serve all four
        // directions.
        Icon(
            name = "right-arrow",
            contentDescription = null,
            modifier = Modifier.size(ARROW_ICON).rotate(direction.degrees),
            tint = theme.textColor,
        )
    }
}

/** The four arrows as one T-shaped keypad — up over left/down/right. */
@ExperimentalDesignUiApi
@Composable
fun ArrowKeys(modifier: Modifier = Modifier) {
    // With default keys the bottom row is 3 × 20 + 2 × 2 = 64dp wide, and centring places the up
    // key over the down key.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(ARROW_GAP),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ArrowKey(ArrowDirection.Up)
        Row(
            horizontalArrangement = Arrangement.spacedBy(ARROW_GAP),
            verticalAlignment = Alignment.Top,
        ) {
            ArrowKey(ArrowDirection.Left)
            ArrowKey(ArrowDirection.Down)
            ArrowKey(ArrowDirection.Right)
        }
    }
}

/**
 * The body's horizontal corner radius is half the fixed width, so its ends are fully rounded. For
 * a 15dp width the corner radius is 7.5dp by 8.7dp.
 */
private fun DrawScope.drawSmoothMouse(colors: KeyCapColors, accent: Color, pressed: Boolean, left: Float) {
    fun shape(x: Float, y: Float, sw: Float, sh: Float, r: CornerRadius): Path =
        Path().apply { addRoundRect(RoundRect(x, y, x + sw, y + sh, r)) }

    val unit = 1.dp.toPx()
    val w = MOUSE_WIDTH.toPx()
    val h = size.height
    val depth = KEY_SKIRT.toPx()

    // Corners round over the full half width, slightly taller than wide.
    val radius = CornerRadius(w / 2f, w * 0.58f)
    drawPath(shape(left, 0f, w, h, radius), colors.rim)

    // The face is inset like a keycap's: 1dp at the top and sides, 1dp plus the skirt below. A
    // 22dp mouse therefore has a 19dp face.
    val faceX = left + unit
    val faceW = w - unit * 2
    val faceH = h - unit * 2 - depth
    val face = shape(faceX, unit, faceW, faceH, CornerRadius(radius.x - unit, radius.y - unit))
    drawPath(face, colors.face)

    // The button divider sits 44% of the way down the face, which for a 19dp face is 1 + 8.36 =
    // 9.36dp from the top. The vertical line splits only the area above it into two buttons.
    val split = unit + faceH * 0.44f
    val mid = left + w / 2f
    if (pressed) {
        // Clipping to the face path keeps the lit left-button rectangle inside the rounded top
        // corner.
        clipPath(face) {
            drawRect(accent, Offset(faceX, unit), Size(mid - faceX, split - unit))
        }
    }
    drawLine(colors.rim, Offset(faceX, split), Offset(faceX + faceW, split), strokeWidth = unit)
    drawLine(colors.rim, Offset(mid, unit), Offset(mid, split), strokeWidth = unit)

    // The scroll wheel is a 3 by 5dp pill centred on the vertical line, 3dp below the top. It is
    // drawn last so it covers that line.
    val wheelW = 3.dp.toPx()
    val wheelH = 5.dp.toPx()
    drawRoundRect(
        color = colors.rim,
        topLeft = Offset(mid - wheelW / 2f, unit * 3f),
        size = Size(wheelW, wheelH),
        cornerRadius = CornerRadius(wheelW / 2f),
    )
}

/**
 * Follows the smooth layout on the cell grid. The left offset is rounded to whole cells so the
 * mouse stays aligned with the grid.
 */
private fun DrawScope.drawPixelMouse(colors: KeyCapColors, accent: Color, pressed: Boolean, left: Float) {
    val p = pixelUnit()
    val ox = (left / p).roundToInt()

    fun cells(x: Int, y: Int, w: Int, h: Int, color: Color) {
        if (w > 0 && h > 0) drawRect(color, Offset((ox + x) * p, y * p), Size(w * p, h * p))
    }

    // With 2px cells, 30px gives 15 columns, so mid is 7, the middle column, and a 44px height
    // gives 22 rows. The divider row uses integer division: 1 + 19 × 9 / 20 = 1 + 8 = 9.
    val cw = (MOUSE_WIDTH.toPx() / p).toInt()
    val ch = (size.height / p).toInt()
    val mid = cw / 2
    // Row of the button divider, a little under halfway down the face.
    val split = 1 + (ch - 3) * 9 / 20

    // Rim, with stepped corners.
    cells(3, 0, cw - 6, ch, colors.rim)
    cells(1, 1, cw - 2, ch - 2, colors.rim)
    cells(0, 3, cw, ch - 6, colors.rim)
    // Face, inset from the rim with a thicker bottom edge.
    cells(3, 1, cw - 6, ch - 3, colors.face)
    cells(2, 2, cw - 4, ch - 5, colors.face)
    cells(1, 3, cw - 2, ch - 7, colors.face)

    // The accent follows the face's stepped top-left corner row by row and stops at column mid −
    // 1, so the divider column and row keep the rim colour.
    if (pressed) {
        // Left button lit down to the divider.
        cells(3, 1, mid - 3, 1, accent)
        cells(2, 2, mid - 2, 1, accent)
        cells(1, 3, mid - 1, split - 3, accent)
    }

    cells(1, split, cw - 2, 1, colors.rim)
    cells(mid, 1, 1, split - 1, colors.rim)
    // A 3 by 5 cell wheel block, centred on column mid, overwrites the divider there.
    cells(mid - 1, 3, 3, 5, colors.rim)
}

/**
 * Draws three dashes of 4, 2 and 4 units, stacked 3 units apart around 42% of the height. Each
 * dash ends 2 units short of DRAG_TRAIL, where the mouse begins.
 */
private fun DrawScope.drawDragTrail(color: Color, pixel: Boolean) {
    val unit = if (pixel) pixelUnit() else 1.dp.toPx()
    val cy = size.height * 0.42f
    val end = DRAG_TRAIL.toPx() - unit * 2
    // Three motion dashes, right-aligned against the mouse.
    floatArrayOf(4f, 2f, 4f).forEachIndexed { i, len ->
        val y = cy + (i - 1) * unit * 3
        if (pixel) {
            val cells = len.roundToInt()
            // Pixel dashes snap to the grid: the right edge falls on the last whole cell before
            // end, and y rounds to a cell row. With 2px cells end is 12px, so a 4-cell dash spans
            // 4 to 12px.
            val x = ((end / unit).toInt() - cells) * unit
            val snappedY = (y / unit).roundToInt() * unit
            drawRect(color, Offset(x, snappedY), Size(cells * unit, unit))
        } else {
            // Smooth dashes have round caps, so each one extends half of its 1.2-unit stroke
            // beyond both end points.
            val x = end - len * unit
            drawLine(color, Offset(x, y), Offset(end, y), strokeWidth = unit * 1.2f, cap = StrokeCap.Round)
        }
    }
}

/**
 * A mouse in the same keycap style as the rest, with the pressed button lit in the accent colour.
 */
@ExperimentalDesignUiApi
@Composable
fun MouseGlyph(gesture: MouseGesture, modifier: Modifier = Modifier) {
    val theme = PolyTheme.current
    val pixel = theme.style == ThemeStyle.Pixel
    val colors = keyCapColors()
    val accent = PolyTheme.accent
    // Every gesture except Hover lights the left button. Only Drag adds the trail, which widens
    // the canvas by 8dp.
    val pressed = gesture != MouseGesture.Hover
    val trail = gesture == MouseGesture.Drag
    val trailColor = theme.textColorSecondary.copy(alpha = 0.7f)
    // The trail occupies the leading strip, left of the mouse.
    val trailWidth = if (trail) DRAG_TRAIL else 0.dp
    // The trail is drawn at the canvas's left edge and the mouse is shifted right by the trail's
    // width, so the two do not overlap.
    Canvas(modifier = modifier.size(MOUSE_WIDTH + trailWidth, MOUSE_HEIGHT)) {
        if (trail) drawDragTrail(trailColor, pixel)
        val left = if (trail) DRAG_TRAIL.toPx() else 0f
        if (pixel) drawPixelMouse(colors, accent, pressed, left) else drawSmoothMouse(colors, accent, pressed, left)
    }
}
