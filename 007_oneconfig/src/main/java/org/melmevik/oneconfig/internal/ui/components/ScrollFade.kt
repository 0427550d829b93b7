/*
 * Fades a scrollable's top and bottom edges by drawing a vertical alpha mask over the finished
 * content. Each edge's strength animates between 0 and 1, and both the layer and the draw step
 * read these values and the shell's drag flag.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.shell.LocalShell

private val ScrollFadeLength = 32.dp

/**
 * Fades out the top and bottom edges of the content while [state] can still
 * scroll that way. Turned off while a mod is being dragged.
 */
@Composable
public fun Modifier.scrollFade(state: ScrollableState): Modifier {
    val top by animateFloatAsState(if (state.canScrollBackward) 1f else 0f)
    val bottom by animateFloatAsState(if (state.canScrollForward) 1f else 0f)
    val shell = LocalShell.current
    return graphicsLayer {
        // Offscreen makes the DstIn mask cut only this layer's pixels, not whatever lies behind
        // it.
        compositingStrategy =
            if ((top > 0f || bottom > 0f) && !shell.layout.modDragging) CompositingStrategy.Offscreen
            else CompositingStrategy.Auto
    }.drawWithContent {
        drawContent()
        // Skips the mask when neither edge fades or a mod is being dragged, matching the Auto
        // strategy above.
        if (top <= 0f && bottom <= 0f || shell.layout.modDragging) return@drawWithContent

        // The fade band is a fraction of the height, capped at half; e.g. 32px over 200px gives
        // 0.16, and over 40px gives 0.5.
        val factor = (ScrollFadeLength.toPx().coerceAtMost(size.height / 2f) / size.height)
        // DstIn keeps content only where the brush is opaque, so an edge is fully hidden once its
        // value reaches 1.
        drawRect(
            Brush.verticalGradient(
                0f to Color.Black.copy(alpha = 1f - top),
                factor to Color.Black,
                1f - factor to Color.Black,
                1f to Color.Black.copy(alpha = 1f - bottom),
            ),
            blendMode = BlendMode.DstIn,
        )
    }
}
