package org.melmevik.design.ui.internal.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import org.melmevik.compose.backend.PolyCanvas
import org.melmevik.compose.backend.drawPoly
import org.melmevik.compose.effect.polyGlass
import org.melmevik.compose.effect.polyGlassSplit
import org.melmevik.design.ui.internal.themes.GlassTintColor
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.ReduceTransparency

/**
 * Full alpha bits, OR-ed into a tint's RGB to make it an opaque color.
 */
private const val OPAQUE = 0xFF000000.toInt()

/**
 * Applies a glass surface to a [shape]d region when the theme uses PolyGlass.
 *
 * Under [LocalTheme]'s `isPolyGlass` this applies [polyGlass]; otherwise it is a no-op, so every
 * component can call it unconditionally.
 *
 * [frosted] is passed through to [polyGlass].
 */
@Composable
fun Modifier.polyGlassSurface(
    shape: Shape,
    frosted: Boolean = false,
    alpha: (() -> Float)? = { 1f },
): Modifier {
    val theme = LocalTheme.current
    if (!theme.isPolyGlass) return this
    // Only fill keeps its own alpha. Rim and light are forced opaque, and a null alpha is passed
    // through unchanged as tint.
    return polyGlass(
        shape = shape,
        frosted = frosted,
        fill = { GlassTintColor.fill },
        rim = { Color(GlassTintColor.rimRgb or OPAQUE) },
        light = { Color(GlassTintColor.lightRgb or OPAQUE) },
        reduceTransparency = { ReduceTransparency.enabled },
        tint = alpha,
    )
}

/**
 * Glass surface split at [splitX], using [leftAlpha] left of the split and [rightAlpha] right of
 * it. A no-op unless the theme uses PolyGlass. See [polyGlassSplit].
 */
@Composable
fun Modifier.splitFrostedGlass(
    shape: Shape,
    splitX: Dp,
    leftAlpha: Float,
    rightAlpha: Float,
): Modifier {
    val theme = LocalTheme.current
    if (!theme.isPolyGlass) return this
    return polyGlassSplit(
        shape = shape,
        splitX = splitX,
        leftAlpha = leftAlpha,
        rightAlpha = rightAlpha,
        fill = { GlassTintColor.fill },
        reduceTransparency = { ReduceTransparency.enabled },
    )
}

/**
 * Draws [block] into the *live* render pass at the current position, through [drawPoly].
 */
fun DrawScope.drawLive(block: DrawScope.() -> Unit) {
    // Density, direction and size are read from the calling scope here, so the live pass draws
    // with the caller's metrics rather than whatever the shared scope last held.
    val density = Density(this@drawLive.density, fontScale)
    val direction = layoutDirection
    val liveSize = size
    drawPoly { ctx ->
        ctx.renderer.live { r ->
            val canvas = PolyCanvas(r)
            // draw() restores the shared scope's previous params afterwards, so this can't clobber
            // an outer live pass's params.
            liveScope.draw(density, direction, canvas, liveSize) {
                // Inside this block the receiver is liveScope, not the caller's scope, so its
                // drawing lands on the PolyCanvas.
                block()
            }
        }
    }
}

/**
 * One scope is shared by every drawLive call, including nested ones.
 */
private val liveScope = CanvasDrawScope()
