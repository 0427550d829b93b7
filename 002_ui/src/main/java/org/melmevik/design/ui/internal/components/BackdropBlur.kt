package org.melmevik.design.ui.internal.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import org.melmevik.compose.backend.drawPoly

/**
 * Blurs the content drawn behind this node, clipped to [shape].
 *
 * ```
 * Box(
 *     Modifier.fillMaxSize().backdropBlur(RoundedCornerShape(12.dp))
 *         .background(Color(0x331E1E1E), RoundedCornerShape(12.dp))
 * )
 * ```
 *
 * While composed, the caller is counted in [BackdropUsers].
 */
@Composable
public fun Modifier.backdropBlur(shape: Shape): Modifier {
    BackdropUsers.Register()
    return backdropBlurDraw(this, shape)
}

/** See [backdropBlur]. Only the top-left corner radius of a rounded outline is used for clipping. */
private fun backdropBlurDraw(modifier: Modifier, shape: Shape): Modifier = modifier.drawBehind {
    val w = size.width
    val h = size.height
    val outline = shape.createOutline(size, layoutDirection, this)
    // Shapes without a rounded outline clip to a plain rectangle; only the x radius of the
    // top-left corner is read.
    val radius = (outline as? Outline.Rounded)?.roundRect?.topLeftCornerRadius?.x ?: 0f
    drawPoly { ctx ->
        val r = ctx.renderer
        // save and restore keep the clip from reaching anything drawn after this node.
        r.save()
        r.clipRRect(0f, 0f, w, h, radius)
        r.backdrop(0f, 0f, w, h, 1f)
        r.restore()
    }
}
