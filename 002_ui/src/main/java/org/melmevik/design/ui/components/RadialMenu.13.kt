package org.melmevik.design.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * origin holds the cell's pixel position as x then y, and only the square style reads it.
 */
private fun wheelIconDrawBehind(
    square: Boolean,
    origin: FloatArray,
    draw: DrawScope.(size: Size, ink: Color) -> Unit,
    ink: Color,
): DrawScope.() -> Unit = {
    if (square) {
        // Shift the cell onto whole pixels so the square glyph draws crisp.
        val dx = origin[0].roundToInt() - origin[0]
        val dy = origin[1].roundToInt() - origin[1]
        // Example: an origin x of 10.4 rounds to 10, so dx is -0.4 and the glyph lands on pixel
        // 10.
        translate(dx, dy) { draw(size, ink) }
    } else {
        draw(size, ink)
    }
}

/**
 * Reduced motion reads the raw pointer, otherwise the spring knob; both are dp offsets from the
 * center. The pull divisor stays at least 1px, so an outer radius at or inside the hub never
 * divides by zero.
 */
private fun wheelCursorDrawBehind(
    reduced: Boolean,
    state: RadialMenuState,
    knob: KnobSpring,
    hubRadius: Dp,
    outer: Dp,
    square: Boolean,
    path: Path,
    band: Color,
    accent: Color,
    shadow: Color?,
    ink: Color,
    inkEdge: Color,
    outline: Color,
): DrawScope.() -> Unit = {
    val at = if (reduced) state.pointer else knob.position
    val c = Offset(size.width / 2f, size.height / 2f)
    val p = Offset(at.x.dp.toPx(), at.y.dp.toPx())
    val hub = hubRadius.toPx()
    // How far past the hub the cursor is pulling, 0..1; reduced motion keeps it at 0.
    val t = if (reduced) 0f
        else ((p.getDistance() - hub) / ((outer.toPx() - hub).coerceAtLeast(1f))).coerceIn(0f, 1f)
    if (square) drawPixelBand(path, c, p, hub, t, band) else drawRoundBand(path, c, p, hub, t, band)
    // The knob sits at the tip, measured from the center.
    val cx = c.x + p.x
    val cy = c.y + p.y
    if (square) drawPixelCursor(cx, cy, accent, shadow, ink, inkEdge)
    else drawRoundCursor(cx, cy, accent, outline, shadow)
}
