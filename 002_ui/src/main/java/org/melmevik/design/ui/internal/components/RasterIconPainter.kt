/*
 * Paints a RasterIcon's bitmap stretched over the whole draw area, using the icon's filter quality
 * and the most recently applied alpha.
 */
package org.melmevik.design.ui.internal.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

internal class RasterIconPainter(
    private val icon: RasterIcon,
) : Painter() {
    private var alpha: Float = 1.0f

    override val intrinsicSize = Size(icon.bitmap.width.toFloat(), icon.bitmap.height.toFloat())

    /**
     * Returning true tells Compose that this painter applies alpha itself, so onDraw has to use
     * the stored value.
     */
    override fun applyAlpha(alpha: Float): Boolean {
        this.alpha = alpha
        return true
    }

    override fun DrawScope.onDraw() {
        with(icon.bitmap) {
            // The full bitmap is the source, and the destination size is truncated to whole
            // pixels, so a 10.7 px wide area gets 10 px. Alpha is clamped into 0..1.
            drawImage(
                image = this,
                srcOffset = IntOffset.Zero,
                srcSize = IntSize(width, height),
                dstOffset = IntOffset.Zero,
                dstSize = IntSize(
                    this@onDraw.size.width.toInt(),
                    this@onDraw.size.height.toInt()
                ),
                alpha = alpha.coerceIn(0.0f, 1.0f),
                filterQuality = icon.filterQuality,
            )
        }
    }
}
