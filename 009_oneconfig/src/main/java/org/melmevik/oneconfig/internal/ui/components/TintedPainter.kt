package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

/**
 * Draws [base] coloured by a reactive [tint]. The tint is read at draw time and applied as a
 * [ColorFilter] rather than baked into [base].
 */
internal class TintedPainter(val base: Painter) : Painter() {
    var tint: () -> Color = { Color.Unspecified }

    private var alpha = 1f

    override val intrinsicSize get() = base.intrinsicSize

    /**
     * Returning true makes the caller leave alpha to this painter, which passes it to base.
     */
    override fun applyAlpha(alpha: Float): Boolean {
        this.alpha = alpha
        return true
    }

    override fun DrawScope.onDraw() {
        // tint() runs on every draw, so colour changes redraw without replacing the painter.
        with(base) { draw(size, alpha, ColorFilter.tint(tint())) }
    }
}
