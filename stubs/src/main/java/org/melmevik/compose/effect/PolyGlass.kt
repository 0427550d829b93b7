// Replaces the render library org.melmevik.compose (not in the tree, not served): the glass look of a surface:
// the blurred backdrop (when frosted), a tint fill, a rim light along the edge and a soft glow following the
// cursor. Drawn with Compose and, for the backdrop, the Poly renderer's Skia backdrop blur.
package org.melmevik.compose.effect

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import org.melmevik.compose.backend.drawPoly

/**
 * Glass: [fill] over the backdrop (blurred first when [frosted]), a 1 px [rim] and a [light] sheen from the top
 * edge, all scaled by [tint]. With [reduceTransparency] the fill is drawn opaque and nothing shows through.
 */
fun Modifier.polyGlass(
    shape: Shape,
    frosted: Boolean = false,
    fill: () -> Color,
    rim: () -> Color,
    light: () -> Color,
    reduceTransparency: () -> Boolean = { false },
    tint: (() -> Float)? = null,
): Modifier = drawBehind {
    val alpha = (tint?.invoke() ?: 1f).coerceIn(0f, 1f)
    if (alpha <= 0f) return@drawBehind
    val outline = shape.createOutline(size, layoutDirection, this)
    val opaque = reduceTransparency()
    if (frosted && !opaque) backdrop(outline, 0f, size.width, alpha)
    val base = fill()
    drawOutlineFill(outline, if (opaque) base.copy(alpha = alpha) else base.copy(alpha = base.alpha * alpha))
    val path = Path().apply { addOutline(outline) }
    clipPath(path) {
        drawRect(Brush.verticalGradient(0f to light().copy(alpha = 0.12f * alpha), 0.5f to Color.Transparent))
    }
    drawPath(path, rim().copy(alpha = 0.35f * alpha), style = Stroke(width = 1f))
}

/** Frosted glass split at [splitX]: left of it at [leftAlpha], right of it at [rightAlpha]. */
fun Modifier.polyGlassSplit(
    shape: Shape,
    splitX: Dp,
    leftAlpha: Float,
    rightAlpha: Float,
    fill: () -> Color,
    reduceTransparency: () -> Boolean = { false },
): Modifier = drawBehind {
    val outline = shape.createOutline(size, layoutDirection, this)
    val split = splitX.toPx().coerceIn(0f, size.width)
    val opaque = reduceTransparency()
    val base = fill()
    for ((from, to, alpha) in listOf(Triple(0f, split, leftAlpha), Triple(split, size.width, rightAlpha))) {
        if (to <= from || alpha <= 0f) continue
        if (!opaque) backdrop(outline, from, to, alpha)
        clipRect(left = from, right = to) {
            drawOutlineFill(outline, if (opaque) base.copy(alpha = alpha) else base.copy(alpha = base.alpha * alpha))
        }
    }
}

/** A soft white glow of [radius] around the cursor while it is over the node, clipped to [shape]. */
fun Modifier.polyGlassGlow(shape: Shape, alpha: Float, radius: Dp, isolate: Boolean = true): Modifier = composed {
    var cursor by remember { mutableStateOf<Offset?>(null) }
    (if (isolate) graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen } else Modifier)
        .pointerInput(Unit) {
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent()
                    cursor = if (event.type == PointerEventType.Exit) null else event.changes.firstOrNull()?.position
                }
            }
        }
        .drawWithContent {
            drawContent()
            val at = cursor ?: return@drawWithContent
            val r = radius.toPx()
            clipPath(Path().apply { addOutline(shape.createOutline(size, layoutDirection, this@drawWithContent)) }) {
                drawCircle(Brush.radialGradient(listOf(Color.White.copy(alpha = alpha), Color.Transparent), at, r), r, at)
            }
        }
}

private fun DrawScope.drawOutlineFill(outline: Outline, color: Color) {
    if (color.alpha <= 0f) return
    when (outline) {
        is Outline.Rectangle -> drawRect(color)
        else -> drawPath(Path().apply { addOutline(outline) }, color)
    }
}

/** The blurred backdrop under the outline, between x [from] and [to]. */
private fun DrawScope.backdrop(outline: Outline, from: Float, to: Float, alpha: Float) {
    val radius = (outline as? Outline.Rounded)?.roundRect?.topLeftCornerRadius?.x ?: 0f
    val h = size.height
    val w = size.width
    drawPoly { ctx ->
        val r = ctx.renderer
        r.save()
        r.clipRRect(0f, 0f, w, h, radius)
        r.clipRect(from, 0f, to - from, h)
        r.backdrop(from, 0f, to - from, h, alpha)
        r.restore()
    }
}
