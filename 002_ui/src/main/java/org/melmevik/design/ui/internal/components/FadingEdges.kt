/*
 * Draws edge fades over a scrolled viewport. Two animated alphas track whether the scroll state
 * can move backward or forward. A remembered draw lambda paints the content first, then a gradient
 * strip at each edge whose opacity follows those alphas.
 */
package org.melmevik.design.ui.internal.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.Dp

/**
 * Fades [color] in over the top and bottom [length] of a scrolled viewport while there is content
 * hidden beyond that edge.
 */
@Composable
fun Modifier.fadingEdges(
    scrollState: ScrollState,
    color: Color,
    length: Dp,
): Modifier {
    // Animates between 0 and 1, so the top fade eases in once content is scrolled past the top and
    // eases out when back at the start.
    val topAlpha = animateFloatAsState(
        targetValue = if (scrollState.canScrollBackward) 1f else 0f
    )
    val bottomAlpha = animateFloatAsState(
        targetValue = if (scrollState.canScrollForward) 1f else 0f
    )


    // The key is the State objects, not their values, so the lambda reads the alphas at draw time
    // and animation frames redraw without rebuilding it.
    val drawWithContent: ContentDrawScope.() -> Unit = remember(length, topAlpha, color, bottomAlpha) {
        {
            drawContent()

            // the fade never covers more than half of the content height
            val lengthPx = length.toPx().coerceAtMost(size.height / 2)
            if (topAlpha.value > 0f) {
                drawRect(
                    brush = Brush.verticalGradient(
                        listOf(color, Color.Transparent),
                        0f,
                        lengthPx
                    ),
                    size = Size(size.width, lengthPx),
                    alpha = topAlpha.value
                )
            }

            // Example: a 100px-tall viewport with length 80px gives lengthPx 50, so the bottom
            // strip spans y 50 to 100.
            if (bottomAlpha.value > 0f) {
                drawRect(
                    brush = Brush.verticalGradient(
                        listOf(Color.Transparent, color),
                        size.height - lengthPx,
                        size.height
                    ),
                    topLeft = Offset(0f, size.height - lengthPx),
                    size = Size(size.width, lengthPx),
                    alpha = bottomAlpha.value
                )
            }
        }
    }
    return drawWithContent(drawWithContent)
}
