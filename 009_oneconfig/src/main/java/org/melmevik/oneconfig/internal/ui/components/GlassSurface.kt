package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize

import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

import org.melmevik.compose.backend.PolyCanvas
import org.melmevik.compose.backend.PolyDrawCanvas
import org.melmevik.compose.backend.drawBackdropGlass
import org.melmevik.compose.backend.drawPoly
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.oneconfig.internal.ui.themes.GlassTintColor
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.ReduceTransparency

/** Refraction handed to the backdrop glass of every panel. */
private const val PANEL_REFRACTION = 0.85f

/** Width of the edge band handed to the backdrop glass. */
private val PanelBand = 22.dp

/** Reach of the cursor light around a panel. */
private val LightReach = 160.dp

/** Direction of the resting light, pointing up-left. */
private val RestingLight = Offset(-0.57f, -0.82f)

/** Height of the cursor light above the panel, as a fraction of the reach. */
private const val LIGHT_HEIGHT = 0.25f

// How a rim point's facing weighs the in-plane direction to the cursor against the light's height.
private const val RIM_TILT_XY = 0.6f
private const val RIM_TILT_Z = 0.8f

/** Lit opacity below which a rim point is left unlit. */
private const val MIN_LIGHT = 0.008f

private const val CELL = 32f

/** Extra distance past the light range within which a panel still counts as near. */
val GateSlack = 160.dp

internal val Follow = sqrt(200f)

private const val FADE = 12f

/** Presence at or below which the cursor light counts as faded out. */
private const val FADED = 0.002f

private const val SNAP = 0.02f

private const val NO_CELL = Int.MIN_VALUE

/**
 * Perimeters cached by size and stroke; the least recently used are dropped past [RIM_CACHE].
 */
private const val RIM_CACHE = 256
/**
 * Access order makes every get move its entry to the back, so eviction past RIM_CACHE drops the
 * least recently used perimeter.
 */
private val rims = object : LinkedHashMap<RimKey, Perimeter>(64, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<RimKey, Perimeter>?) = size > RIM_CACHE
}

/** Scope reused by [drawLive] to replay drawing onto the renderer. */
private val liveScope = CanvasDrawScope()

/**
 * Liquid glass surface for [shape]: an optional frosted backdrop with tint, a resting rim, and the cursor's
 * light on the rim while it is near. Returns this modifier unchanged when the theme has liquid glass off.
 */
@Composable
fun Modifier.liquidGlass(
    shape: Shape,
    frosted: Boolean = false,
    alpha: () -> Float = { 1f },
): Modifier {
    if (!LocalTheme.current.liquidGlass) return this
    val bounds = remember { mutableStateOf(Rect.Zero) }
    val density = LocalDensity.current
    val reach = with(density) { LightReach.toPx() }
    // The nearness gate adds slack on top of this range, so it can turn true while cursorNear
    // still returns Unspecified.
    val range = reach * 2f
    val slack = with(density) { GateSlack.toPx() }
    // Derived, not written per frame: readers wake only when nearness flips.
    val near = remember(range, slack) { derivedStateOf { lightNear(bounds.value, range + slack) } }
    return this
        .onGloballyPositioned { bounds.value = Rect(it.positionInWindow(), it.size.toSize()) }
        .graphicsLayer {}
        .glassSurface(shape, frosted, alpha, reach, { near.value }, { cursorNear(bounds.value, range) })
}

/**
 * Frosted glass split at [splitX]: the part left of it drawn at [leftAlpha], the part right of it at
 * [rightAlpha], with the content on top.
 */
@Composable
fun Modifier.splitFrostedGlass(
    shape: Shape,
    splitX: Dp,
    leftAlpha: Float,
    rightAlpha: Float,
): Modifier {
    if (!LocalTheme.current.liquidGlass) return this
    return drawWithCache {
        val outline = shape.createOutline(size, layoutDirection, this)
        // Only the top-left x radius is read, so every corner draws with it. Outlines that are not
        // rounded get 0.
        val radius = (outline as? Outline.Rounded)?.roundRect?.topLeftCornerRadius?.x ?: 0f
        val band = PanelBand.toPx()
        // The split is rounded to whole pixels and clamped into the width, so the two clips meet
        // without a gap and neither passes an edge.
        val split = splitX.roundToPx().coerceIn(0, size.width.roundToInt()).toFloat()
        onDrawWithContent {
            if (ReduceTransparency.enabled) {
                drawContent()
                return@onDrawWithContent
            }
            val tint = GlassTintColor.fill
            clipRect(0f, 0f, split, size.height) {
                drawBackdropGlass(this, size, radius, band, PANEL_REFRACTION, leftAlpha)
                drawTint(tint, radius, leftAlpha)
            }
            clipRect(split, 0f, size.width, size.height) {
                drawBackdropGlass(this, size, radius, band, PANEL_REFRACTION, rightAlpha)
                drawTint(tint, radius, rightAlpha)
            }
            drawContent()
        }
    }
}

/**
 * Fills the rounded bounds with [tint], its opacity scaled by [alpha].
 */
private fun DrawScope.drawTint(tint: Color, radius: Float, alpha: Float) {
    if (tint.alpha <= 0f || alpha <= 0f) return
    // Alpha above 1 is capped, so the tint never exceeds its own opacity.
    drawRoundRect(tint.copy(alpha = tint.alpha * alpha.coerceAtMost(1f)), cornerRadius = CornerRadius(radius))
}

/**
 * Whether the light's cell or trail lies within [range] of [bounds].
 */
fun lightNear(bounds: Rect, range: Float): Boolean {
    // Bounds stay Rect.Zero until the first positioning, so an unplaced panel is never near.
    if (bounds.isEmpty) return false
    val cell = GlassLight.cell
    val trail = GlassLight.trail
    return cell != null && bounds.distance(cell) <= range ||
        trail != null && bounds.distance(trail) <= range
}

/**
 * The cursor relative to [bounds] while the light is present and within [range] of them, otherwise
 * [Offset.Unspecified].
 */
fun cursorNear(bounds: Rect, range: Float): Offset {
    GlassLight.sample()
    if (!GlassLight.known || bounds.isEmpty || GlassLight.presence <= FADED) return Offset.Unspecified
    val point = GlassLight.position
    if (bounds.distance(point) > range) return Offset.Unspecified
    return point - bounds.topLeft
}

/**
 * Key of the live light pass, folding in every input it reads: the cursor, the light's presence, the colour
 * and the opacity.
 */
fun lightKey(cursor: Offset, alpha: Float, rgb: Int = 0xffffff): Int {
    if (cursor.isUnspecified) return 0
    // The cursor is quantised to 1/8 px and presence to 1/255, so smaller changes keep the same
    // key. Alpha enters by its raw bits, so any change in it counts.
    var key = (cursor.x * 8f).roundToInt()
    key = 31 * key + (cursor.y * 8f).roundToInt()
    key = 31 * key + (GlassLight.presence * 255f).roundToInt()
    key = 31 * key + rgb
    return 31 * key + alpha.toRawBits()
}

private fun Rect.distance(p: Offset): Float {
    // qx and qy are how far the point lies outside each axis span; the distance is 0 anywhere
    // inside.
    val qx = max(max(left - p.x, p.x - right), 0f)
    val qy = max(max(top - p.y, p.y - bottom), 0f)
    return sqrt(qx * qx + qy * qy)
}

/**
 * A shape-derived perimeter, memoised in [rims].
 */
private fun cachedPerimeter(
    w: Float,
    h: Float,
    radius: Float,
    width: Float,
    lineStep: Float,
    cornerStep: Float,
) = synchronized(rims) {
    rims.getOrPut(RimKey(w, h, radius, width, lineStep, cornerStep)) {
        // The path is inset by half the stroke width so a centred stroke stays inside the bounds.
        perimeter(w, h, radius, width / 2f, lineStep, cornerStep)
    }
}

/**
 * Points and outward normals around the rounded rect inset by [inset], clockwise from the top edge.
 */
private fun perimeter(w: Float, h: Float, radius: Float, inset: Float, lineStep: Float, cornerStep: Float): Perimeter {
    val pts = ArrayList<Float>()
    val nrm = ArrayList<Float>()
    val l = inset
    val t = inset
    val rt = w - inset
    val b = h - inset
    // The inset corner is radius − inset so the curve stays concentric with the outline. It is
    // capped at half the inset rect's shorter side so opposite corners never overlap.
    val r = min(max(radius - inset, 0f), min((rt - l) / 2f, (b - t) / 2f))
    addLine(lineStep, pts, nrm, l + r, t, rt - r, t, 0f, -1f)
    addCorner(r, cornerStep, pts, nrm, rt - r, t + r, -Math.PI / 2)
    addLine(lineStep, pts, nrm, rt, t + r, rt, b - r, 1f, 0f)
    addCorner(r, cornerStep, pts, nrm, rt - r, b - r, 0.0)
    addLine(lineStep, pts, nrm, rt - r, b, l + r, b, 0f, 1f)
    addCorner(r, cornerStep, pts, nrm, l + r, b - r, Math.PI / 2)
    addLine(lineStep, pts, nrm, l, b - r, l, t + r, -1f, 0f)
    addCorner(r, cornerStep, pts, nrm, l + r, t + r, Math.PI)
    return Perimeter(
        pts.toFloatArray(),
        nrm.toFloatArray(),
        floatArrayOf(0f, 0f, w, h, radius),
    )
}

/**
 * The glass drawn in one pass: frosted backdrop and tint (when [frosted]), the content, the resting rim and,
 * while [near], the cursor's light on the rim.
 */
private fun Modifier.glassSurface(
    shape: Shape,
    frosted: Boolean,
    alpha: () -> Float,
    reach: Float,
    near: () -> Boolean,
    cursor: () -> Offset,
): Modifier {
    return drawWithCache {
        val outline = shape.createOutline(size, layoutDirection, this)
        val radius = (outline as? Outline.Rounded)?.roundRect?.topLeftCornerRadius?.x ?: 0f
        val band = PanelBand.toPx()
        val width = 1.dp.toPx()
        // Generic outlines have no rounded-rect perimeter to sweep, so they keep the glass fill and forgo
        // the rim.
        val rim =
            if (outline is Outline.Generic) {
                null
            } else {
                cachedPerimeter(size.width, size.height, radius, width, 8.dp.toPx(), 3.dp.toPx())
            }
        // One buffer per cache entry, overwritten by drawRimLight on every lit frame.
        val lit = rim?.let { IntArray(it.size) }
        // The live rect reaches half the stroke plus 2 px past each edge, so the rim stroke along
        // the bounds is not cut off.
        val fringe = width / 2f + 2f
        onDrawWithContent {
            val a = alpha()
            if (frosted && !ReduceTransparency.enabled) {
                drawBackdropGlass(this, size, radius, band, PANEL_REFRACTION, a)
                val tint = GlassTintColor.fill
                if (tint.alpha > 0f && a > 0f) {
                    drawOutline(outline, color = tint.copy(alpha = tint.alpha * a.coerceAtMost(1f)))
                }
            }
            drawContent()
            // A fully transparent surface skips both the resting rim and the light.
            if (rim != null && lit != null && a > 0f) {
                drawRestingRim(rim, width, a, GlassTintColor.rimRgb)
                // Read once per draw and folded into the key, so a colour change repaints the lit stroke.
                val lightRgb = GlassTintColor.lightRgb
                if (near()) {
                    drawLight(
                        -fringe,
                        -fringe,
                        size.width + fringe * 2f,
                        size.height + fringe * 2f,
                        key = { lightKey(cursor(), a, lightRgb) },
                    ) { renderer ->
                        val c = cursor()
                        // The cursor is read again here because near and cursorNear use different
                        // tests. Near can hold while the cursor is out of range.
                        if (c.isSpecified) renderer.drawRimLight(rim, lit, c, reach, width, a, lightRgb)
                    }
                }
            }
        }
    }
}

/**
 * Draws [block] as a live pass of the renderer over the rect at ([x], [y]) sized [w] × [h], keyed by [key].
 */
fun DrawScope.drawLight(x: Float, y: Float, w: Float, h: Float, key: () -> Int, block: (PolyRenderer) -> Unit) {
    drawPoly(this) { ctx -> ctx.renderer.live(x, y, w, h, key, block) }
}

/**
 * Draws [block] through [liveScope] onto a canvas over the renderer, with this scope's density, layout
 * direction and size.
 */
fun DrawScope.drawLive(block: DrawScope.() -> Unit) {
    val density = Density(this.density, this.fontScale)
    val layoutDirection = this.layoutDirection
    val size = this.size
    drawPoly(this) { ctx ->
        liveScope.draw(density, layoutDirection, PolyCanvas(ctx.renderer), size, block)
    }
}

/**
 * Resting brightness of a rim point with outward normal ([nx], [ny]): a base, plus light on the sides facing
 * [RestingLight] and a weaker glow on the sides facing away from it.
 */
internal fun restingLight(nx: Float, ny: Float): Float {
    val facing = max(nx * RestingLight.x + ny * RestingLight.y, 0f)
    val back = max(-(nx * RestingLight.x + ny * RestingLight.y), 0f)
    // A normal pointing along RestingLight gets 0.35, the opposite side 0.13, and perpendicular
    // sides the 0.05 base.
    return 0.05f + 0.3f * facing * facing + 0.08f * back * back
}

/**
 * White at [alpha] opacity, as ARGB.
 */
fun white(alpha: Float): Int = (alpha * 255f).roundToInt().coerceIn(0, 255) shl 24 or 0xffffff

/**
 * [rgb] at [alpha] opacity, as ARGB.
 */
internal fun tinted(alpha: Float, rgb: Int): Int = ((alpha * 255f).roundToInt().coerceIn(0, 255) shl 24) or
    (rgb and 0xffffff)

/**
 * Strokes the rim in its resting colours at [alpha] in [rgb].
 */
private fun DrawScope.drawRestingRim(rim: Perimeter, width: Float, alpha: Float, rgb: Int) {
    val colors = rim.restingColors(alpha, rgb)
    // Off a PolyDrawCanvas nothing is drawn.
    (drawContext.canvas as? PolyDrawCanvas)?.polyOp { c ->
        c.renderer.strokeColorRing(rim.points, rim.normals, colors, width, rim.shape)
    }
}

/**
 * The cursor's light on the rim: a point light hanging [LIGHT_HEIGHT] of the reach above the panel. Each rim
 * point is lit by how its normal faces the cursor, falling off with distance and scaled by the light's
 * presence; only the part above the resting stroke is drawn.
 */
private fun PolyRenderer.drawRimLight(rim: Perimeter, colors: IntArray, cursor: Offset, reach: Float, width: Float, alpha: Float, rgb: Int) {
    val presence = GlassLight.presence
    // With no presence the colour buffer is left as it was and nothing is stroked.
    if (presence <= 0f) return
    val n = rim.size
    val pts = rim.points
    val nrm = rim.normals
    val resting = rim.resting
    val lift = reach * LIGHT_HEIGHT
    val lift2 = lift * lift
    val invReach2 = 1f / (reach * reach)
    var any = false
    for (i in 0 until n) {
        val dx = cursor.x - pts[i * 2]
        val dy = cursor.y - pts[i * 2 + 1]
        val d2 = dx * dx + dy * dy
        // The in-plane term is an unnormalised dot product in pixels, so points facing the cursor
        // gain with distance until the falloff wins. The clamp only bites when it is below −lift ×
        // 0.8 / 0.6.
        val facing = max((nrm[i * 2] * dx + nrm[i * 2 + 1] * dy) * RIM_TILT_XY + lift * RIM_TILT_Z, 0f)
        // Light falls off as 1/(d² + lift²), which stays finite with the cursor right on the
        // point, and then again by 1/(1 + d²/reach²). At reach 160 px the lift is 40; a point
        // under the cursor has facing 32 and gets 0.4 × 1024 / 1600 = 0.256 of presence.
        val lit = 0.4f * facing * facing / (d2 + lift2) / (1f + d2 * invReach2) * presence
        val base = resting[i] * alpha
        // The sum is capped at 0.7 before scaling by alpha, so even a fully lit point stays
        // translucent.
        val total = min(resting[i] + lit, .7f) * alpha
        // Opacity that, laid over the resting stroke, brings it up to the total.
        val over = 1f - (1f - total) / (1f - base)
        colors[i] = if (over < MIN_LIGHT) {
            0
        } else {
            any = true
            tinted(over, rgb)
        }
    }
    // Points below MIN_LIGHT were set to 0 (fully transparent); with none above it the stroke is
    // skipped.
    if (any) strokeColorRing(pts, nrm, colors, width, rim.shape)
}

private fun addPoint(pts: ArrayList<Float>, nrm: ArrayList<Float>, px: Float, py: Float, nx: Float, ny: Float) {
    pts.add(px)
    pts.add(py)
    nrm.add(nx)
    nrm.add(ny)
}

private fun addLine(lineStep: Float, pts: ArrayList<Float>, nrm: ArrayList<Float>, x0: Float, y0: Float, x1: Float, y1: Float, nx: Float, ny: Float) {
    val length = hypot((x1 - x0).toDouble(), (y1 - y0).toDouble()).toFloat()
    // At least one point is added, even for an edge of zero length. Points run from the start and
    // stop short of the end, where the next corner begins. A 100 px edge at step 8 gets 13 points
    // about 7.7 px apart.
    val n = max(1, ceil((length / lineStep).toDouble()).toInt())
    for (i in 0 until n) addPoint(pts, nrm, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n, nx, ny)
}

private fun addCorner(r: Float, cornerStep: Float, pts: ArrayList<Float>, nrm: ArrayList<Float>, cx: Float, cy: Float, from: Double) {
    if (r <= 0f) {
        // A square corner is a single point carrying the normal of the edge before it.
        addPoint(pts, nrm, cx, cy, cos(from).toFloat(), sin(from).toFloat())
        return
    }
    // This is the quarter-arc length over the step, at least 2. For r = 12 at step 3, that is
    // 18.85 / 3, which rounds up to 7 points. The 90° end is left to the next edge.
    val n = max(2, ceil((r * PI / 2) / cornerStep).toInt())
    for (i in 0 until n) {
        // `from` is the normal's angle at the corner's start; sweep 90° from it.
        val a = from + (Math.PI / 2) * i / n
        val c = cos(a).toFloat()
        val s = sin(a).toFloat()
        addPoint(pts, nrm, cx + c * r, cy + s * r, c, s)
    }
}
