/*
 * Assembles a glass-style frame by chaining modifiers in a fixed order: optional hover, a graphics
 * layer when hover applied, an optional glass surface, the animated frame, then an optional
 * overlay drawn under the content. Colours and alpha arrive as lambdas, and the overlay lambda is
 * only read while drawing.
 */
package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.internal.components.animatedFrame
import org.melmevik.design.ui.internal.components.glassHover
import org.melmevik.design.ui.internal.components.polyGlassSurface

@Composable
fun Modifier.glassFrame(
    shape: Shape,
    fill: () -> Color,
    border: () -> Color,
    accentAlpha: (() -> Float)? = { 0f },
    hover: Boolean = true,
    glass: Boolean = true,
    pull: Dp = 1.dp,
    overlay: (() -> Color)? = null,
): Modifier {
    val interacted = if (hover) glassHover(shape, pull) else this
    // Only add a layer when the hover modifier actually changed the chain.
    val layered = if (interacted === this) this else interacted.graphicsLayer { }
    val glassed = if (glass) layered.polyGlassSurface(shape) else layered
    val framed = glassed.animatedFrame(shape, fill, accentAlpha = accentAlpha, border = border)
    // A null overlay adds no draw node at all.
    return if (overlay == null) framed else framed.stateOverlay(shape, overlay)
}

private fun Modifier.stateOverlay(shape: Shape, overlay: () -> Color): Modifier =
    drawWithCache {
        // The outline is built in the cache block, so it is recreated only when size or layout
        // direction changes, while the overlay colour is read on every draw.
        val path = shape.createOutline(size, layoutDirection, this)
        onDrawWithContent {
            // Fill the shape with the overlay colour beneath the content, skipping fully transparent colours.
            val a = overlay()
            if (a.alpha > 0f) drawOutline(path, a)
            drawContent()
        }
    }
