/*
 * Turns a Compose Shadow into one rounded-box shadow call on the Poly renderer, run in drawBehind
 * on every draw. Spread grows the box on every side, offset moves it, and the corner radius comes
 * from the shape's outline. Nothing is drawn when the canvas is not a PolyDrawCanvas.
 */
package org.melmevik.design.ui.internal.util

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.graphics.toArgb
import org.melmevik.compose.backend.PolyDrawCanvas
import org.melmevik.compose.render.PolyColor
import org.melmevik.compose.render.PolyShadow

/**
 * Draws [shadow] behind the content straight through the Poly renderer.
 *
 * Only solid colours are supported. The shape's top-left corner radius is used for the whole box;
 * with [hole] the area under the content itself is left clear.
 */
@Stable
internal fun Modifier.cachedDropShadow(
    shape: Shape,
    shadow: Shadow,
    hole: Boolean = false,
): Modifier {
    // Checked once when the modifier is built, not per draw; a gradient shadow throws
    // IllegalArgumentException here.
    require(shadow.brush == null) { "cachedDropShadow does not support gradient brushes" }
    return this.drawBehind {
        if (size.width <= 0f || size.height <= 0f) return@drawBehind
        val outline = shape.createOutline(size, layoutDirection, this)
        // Only Outline.Rounded yields a radius; rectangles and generic paths draw with square
        // corners.
        val cornerRadius = (outline as? Outline.Rounded)?.roundRect?.topLeftCornerRadius?.x ?: 0f

        // Example: a 100x40 box with spread 4 and offset (2, 3) becomes left -2, top -1, 108x48,
        // with radius cornerRadius + 4.
        val s = shadow.spread.toPx()
        val x = shadow.offset.x.toPx()
        val y = shadow.offset.y.toPx()
        val rectWidth = size.width
        val rectHeight = size.height
        val blurRadius = shadow.radius.toPx()
        val color = PolyColor(shadow.color.toArgb())
        // The shadow's alpha is folded into the colour.
        val style = PolyShadow(
            color.multiplyAlpha(shadow.alpha),
            blurRadius,
            0f,
            0f,
            0f,
        )
        (drawContext.canvas as? PolyDrawCanvas)?.polyOp {
            // The hole uses the content's own bounds and unspread radius, ignoring offset.
            if (hole) {
                it.renderer.shadowWithHole(
                    left = x - s,
                    top = y - s,
                    width = rectWidth + s * 2,
                    height = rectHeight + s * 2,
                    radius = cornerRadius + s,
                    shadow = style,
                    holeLeft = 0f,
                    holeTop = 0f,
                    holeWidth = rectWidth,
                    holeHeight = rectHeight,
                    holeRadius = cornerRadius,
                )
            } else {
                it.renderer.shadow(
                    left = x - s,
                    top = y - s,
                    width = rectWidth + s * 2,
                    height = rectHeight + s * 2,
                    radius = cornerRadius + s,
                    shadow = style,
                )
            }
        }
    }
}
