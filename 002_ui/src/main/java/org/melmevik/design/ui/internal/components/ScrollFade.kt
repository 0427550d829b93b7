/*
 * Fades the top and bottom edges of scrollable content where more content lies beyond them. Each
 * edge's strength animates between 0 and 1 depending on whether the state can scroll that way. The
 * graphics layer and the draw step test the same skip condition, so the offscreen buffer and the
 * gradient mask switch on and off together.
 */
package org.melmevik.design.ui.internal.components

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
import kotlin.ranges.coerceAtMost

// Height of the fade at the top and bottom edges of scrollable content.
private val ScrollFadeLength = 32.dp

@Composable
internal fun Modifier.scrollFade(state: ScrollableState, paused: () -> Boolean): Modifier {
    // Animating the value makes an edge fade ease in and out as scrolling reaches or leaves an
    // end, instead of snapping.
    val top by animateFloatAsState(if (state.canScrollBackward) 1f else 0f)
    val bottom by animateFloatAsState(if (state.canScrollForward) 1f else 0f)

    return this.graphicsLayer {
        compositingStrategy =
            if ((top <= 0f && bottom <= 0f) || paused()) {
                // nothing to mask, or paused - no offscreen buffer needed
                CompositingStrategy.Auto
            } else {
                // An offscreen buffer keeps the DstIn mask applied to this content alone, not to
                // whatever was already drawn behind it.
                CompositingStrategy.Offscreen
            }
    }.drawWithContent {
        drawContent()

        if ((top <= 0f && bottom <= 0f) || paused()) {
            return@drawWithContent
        }

        // Each band is capped at half the height so the two never overlap. For example, 32dp at
        // density 2 is 64 px, and in a 100 px area that is capped to 50, so edge is 0.5 and the
        // bands meet in the middle.
        val length = ScrollFadeLength.toPx().coerceAtMost(size.height / 2f)
        val edge = length / size.height

        // keep only what falls under an opaque part of this gradient
        drawRect(
            brush = Brush.verticalGradient(
                0f to Color.Black.copy(alpha = 1f - top),
                edge to Color.Black,
                (1f - edge) to Color.Black,
                1f to Color.Black.copy(alpha = 1f - bottom),
            ),
            blendMode = BlendMode.DstIn,
        )
    }
}
