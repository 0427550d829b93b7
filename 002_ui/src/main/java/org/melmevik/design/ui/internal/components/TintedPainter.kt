/*
 * Draws a wrapped painter through a tint color filter. It reports the wrapped painter's intrinsic
 * size and passes it the alpha it receives.
 */
package org.melmevik.design.ui.internal.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

/**
 * A thin wrapper that draws an existing [base] painter tinted with the color from [tint].
 */
internal class TintedPainter(
    val base: Painter,
) : Painter() {
    /**
     * The color is read on every draw, so changing what the lambda returns needs no new painter.
     */
    var tint: () -> Color = { Color.Unspecified }
    private var alpha: Float = 1.0f

    override val intrinsicSize: Size get() = base.intrinsicSize

    override fun applyAlpha(alpha: Float): Boolean {
        this.alpha = alpha
        return true
    }

    override fun DrawScope.onDraw() {
        with(base) {
            draw(size, alpha, ColorFilter.tint(tint()))
        }
    }
}
