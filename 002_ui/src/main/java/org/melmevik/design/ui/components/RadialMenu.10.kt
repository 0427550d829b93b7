package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.max
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme

/** Upper bound on the spring's per-frame time step, in seconds. */
private val MAX_SPRING_STEP = 1f / 30f
private val CURSOR_OUTLINE_ALPHA = 0.25f
/** Width of the band at its root (near the hub) and at its tip. */
private val BAND_ROOT = 14.dp
private val BAND_TIP = 2.dp
private val BAND_ALPHA = 0.85f
/** How much the band's root thins as the knob stretches. */
private val BAND_THIN = 0.97f

/** Point where a band towards [tip] leaves the hub, or null when the tip is still inside it. */
private fun bandStart(tip: Offset, hubPx: Float, isSquare: Boolean): Offset? {
    val len = tip.getDistance()
    // A tip at the centre has no direction, so this also keeps the division below from dividing by
    // zero.
    if (len < 0.001f) return null
    val dir = tip / len
    // On a square hub the edge lies farther out off-axis, at hubPx / max(|x|, |y|) along the
    // direction. With hubPx 10 and a diagonal of (0.707, 0.707) that is about 14.1 instead of 10.
    val start = if (isSquare) hubPx / max(abs(dir.x), abs(dir.y)) else hubPx
    return if (len > start) dir * start else null
}

/** Draws a tapered band from the hub edge out to [tip], measured from [center]. */
private fun DrawScope.drawRoundBand(
    path: Path,
    center: Offset,
    tip: Offset,
    hubPx: Float,
    stretch: Float,
    color: Color,
) {
    val startCenter = bandStart(tip, hubPx, isSquare = false) ?: return
    // bandStart returned non-null, so the distance here is never zero.
    val dir = tip / tip.getDistance()
    val normal = Offset(-dir.y, dir.x)
    // The root narrows as stretch grows. At stretch 0.5, heart is 0.515, so the 14dp root is about
    // 7.2dp wide.
    val heart = 1f - BAND_THIN * stretch
    val rootHalf = BAND_ROOT.toPx() * heart / 2f
    val tipHalf = BAND_TIP.toPx() / 2f
    val p0 = center + startCenter
    val p1 = center + tip
    // The same Path is reused on every draw, so it is cleared first.
    path.reset()
    path.moveTo(p0.x + normal.x * rootHalf, p0.y + normal.y * rootHalf)
    path.lineTo(p1.x + normal.x * tipHalf, p1.y + normal.y * tipHalf)
    path.lineTo(p1.x - normal.x * tipHalf, p1.y - normal.y * tipHalf)
    path.lineTo(p0.x - normal.x * rootHalf, p0.y - normal.y * rootHalf)
    path.close()
    drawPath(path, color)
}

@Composable
private fun WheelCursor(
    state: RadialMenuState,
    isSquare: Boolean,
    hubRadius: Dp,
    outer: Dp,
    modifier: Modifier,
) {
    val accent = PolyTheme.accent
    val sh = PolyTheme.current
    // Square wedges always shadow.
    val shadowColor = sh.shadowColor.takeIf { sh.shadowEnabled || isSquare }
    val ink = sh.onMedia
    val outline = ink.copy(alpha = CURSOR_OUTLINE_ALPHA)
    val innerOutline = sh.onMediaShadow.copy(alpha = CURSOR_OUTLINE_ALPHA)
    val band = accent.copy(alpha = accent.alpha * BAND_ALPHA)
    val reduceMotion = Motion.reduced
    val spring = remember(state) { KnobSpring() }
    val bandPath = remember { Path() }
    LaunchedEffect(state, reduceMotion) {
        // The chase is motion: with reduced motion it never runs.
        if (reduceMotion) return@LaunchedEffect
        var lastTime = System.nanoTime()
        while (true) {
            withFrameNanos {
                // Wall-clock dt, capped so a long gap between frames cannot jump the knob.
                val now = System.nanoTime()
                // A 100 ms gap still advances the spring by only 1/30 s. The lower bound keeps dt
                // from going negative.
                val dt = ((now - lastTime) / 1.0e9f).coerceIn(0f, MAX_SPRING_STEP)
                lastTime = now
                // While closing, the knob is pulled back to the hub.
                val knobTarget = if (state.closing) Offset.Zero else state.pointer
                spring.step(knobTarget, dt)
            }
        }
    }
    Spacer(
        modifier = modifier.drawBehind {
            val hubPx = hubRadius.toPx()
            val center = Offset(size.width / 2f, size.height / 2f)
            // Reduced motion draws the cursor at the pointer instead of the spring knob.
            val tip = if (reduceMotion) state.pointer else spring.knob
            val limit = outer.toPx()
            val reach = tip.getDistance()
            // The cursor is clamped to the outer radius along the same direction. A tip 200px out
            // with a 100px limit is drawn at 100px.
            val cursor = if (reach > limit) tip / reach * limit else tip
            if (!isSquare) {
                drawRoundBand(bandPath, center, cursor, hubPx, spring.stretch, band)
            }
            val dot = center + cursor
            val radius = hubPx / 4f
            // The shadow is drawn first and 2dp larger, so it shows only as a rim around the knob.
            if (shadowColor != null) {
                drawCircle(color = shadowColor, radius = radius + 2.dp.toPx(), center = dot)
            }
            drawCircle(color = accent, radius = radius, center = dot)
            // The wider stroke goes down first, so the 1dp outline sits centred over it.
            drawCircle(
                color = innerOutline,
                radius = radius,
                center = dot,
                style = Stroke(width = 2.dp.toPx()),
            )
            drawCircle(
                color = outline,
                radius = radius,
                center = dot,
                style = Stroke(width = 1.dp.toPx()),
            )
            drawCircle(color = ink, radius = radius / 3f, center = dot)
        },
    )
}
