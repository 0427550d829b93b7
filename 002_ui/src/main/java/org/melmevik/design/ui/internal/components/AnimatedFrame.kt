package org.melmevik.design.ui.internal.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Paints a control's frame behind its content: the [fill], an accent wash at [accentAlpha] and a
 * [width] border in [border], all inside [shape]. The lambdas are read at draw time, so animated
 * values only redraw the frame and never recompose.
 */
@Composable
fun Modifier.animatedFrame(
    shape: Shape,
    fill: () -> Color,
    accentAlpha: (() -> Float)?,
    border: () -> Color,
    width: Dp = 1.dp,
): Modifier {
    val accent = PolyTheme.accent
    return drawWithCache {
        val outline = shape.createOutline(size, layoutDirection, this)
        val stroke = Stroke(width.toPx())
        onDrawBehind {
            val fillColor = fill()
            if (fillColor.alpha > 0f) drawOutline(outline, fillColor)
            val wash = accentAlpha?.invoke() ?: 0f
            if (wash > 0f) drawOutline(outline, accent.copy(alpha = accent.alpha * wash.coerceIn(0f, 1f)))
            val borderColor = border()
            if (borderColor.alpha > 0f) drawOutline(outline, borderColor, style = stroke)
        }
    }
}
