package org.melmevik.oneconfig.internal.ui.components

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
import org.melmevik.oneconfig.internal.ui.themes.GlassTintColor
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.ReduceTransparency

// Single source of truth for the frosted-glass look.
// Surfaces route their fill/stroke through these helpers instead of flat alphas.

private const val OPAQUE = 0xFF000000.toInt()

/**
 * Apply the themed glass look (tint fill + edge rim + light) when the active theme sets
 * liquidGlass; otherwise the modifier is returned unchanged.
 *
 * @param frosted blur the backdrop behind the surface
 * @param alpha scales the glass effect's alpha
 */
@Composable
fun Modifier.liquidGlass(shape: Shape, frosted: Boolean = false, alpha: () -> Float = { 1f }): Modifier {
    val theme = LocalTheme.current
    if (!theme.liquidGlass) return this
    // The colours and the reduce-transparency flag are passed as lambdas, so polyGlass reads the
    // current GlassTintColor and ReduceTransparency values each time it calls them instead of
    // values captured here. ORing OPAQUE sets every alpha bit, so rim and light are always fully
    // opaque: 0x336699 becomes 0xFF336699.
    return polyGlass(
        shape = shape,
        frosted = frosted,
        fill = { GlassTintColor.fill },
        rim = { Color(OPAQUE or GlassTintColor.rimRgb) },
        light = { Color(OPAQUE or GlassTintColor.lightRgb) },
        tint = alpha,
        reduceTransparency = { ReduceTransparency.enabled },
    )
}

/**
 * Frosted glass split into a left and a right part at [splitX], each with its own alpha.
 * The modifier is returned unchanged when Liquid Glass is off.
 */
@Composable
fun Modifier.splitFrostedGlass(shape: Shape, splitX: Dp, leftAlpha: Float, rightAlpha: Float): Modifier {
    val theme = LocalTheme.current
    if (!theme.liquidGlass) return this
    return polyGlassSplit(
        shape = shape,
        splitX = splitX,
        leftAlpha = leftAlpha,
        rightAlpha = rightAlpha,
        fill = { GlassTintColor.fill },
        reduceTransparency = { ReduceTransparency.enabled },
    )
}

// Shared scope reused for every live draw; its draw params are restored after each use.
private val liveScope = CanvasDrawScope()

/**
 * Runs [block] inside a live region of the Poly renderer, drawing through a [PolyCanvas]
 * with this scope's density, layout direction and size.
 */
fun DrawScope.drawLive(block: DrawScope.() -> Unit) {
    // Density, direction and size are copied from this scope before entering drawPoly, so block
    // draws with the caller's metrics rather than the shared liveScope's own.
    val density = Density(this.density, this.fontScale)
    val direction = this.layoutDirection
    val size = this.size
    drawPoly {
        it.renderer.live { r ->
            liveScope.draw(density, direction, PolyCanvas(r), size, block)
        }
    }
}
