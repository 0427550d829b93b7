package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import kotlin.math.roundToInt

/**
 * Keeps the baked shadow bitmap so it can be reused between frames without rebuilding it.
 */
internal class GlowLayers {
    private val shadowLayer = BakedLayer()

    /**
     * Draw the glows into the gradient area.
     *
     * The light is clipped to the column between x0 and x1.
     *
     * x0, x1
     *  - horizontal bounds of the column where the light must be contained.
     * accent
     *  - tint of the glow.
     * alpha
     *  - overall strength knob, lower = subtler.
     * fill
     *  - the overlay painted last over the whole column.
     * shadow
     *  - the drop shadow to bake and draw first, or null for none.
     * centers
     *  - this frame's glow positions: x, y and an opacity factor, three floats per glow.
     */
    fun DrawScope.draw(
        x0: Float,
        x1: Float,
        accent: Color,
        alpha: Float,
        fill: Color,
        shadow: ShadowBake?,
        centers: FloatArray,
    ) {
        val w = size.width
        val h = size.height
        val drawDst = IntOffset(x0.roundToInt(), 0)
        val drawSize = IntSize((x1 - x0).roundToInt(), h.roundToInt())

        if (shadow != null) {
            // Size, column bounds and the shadow are all passed as the key, so each of them
            // matters for reusing the baked bitmap.
            val layer = shadowLayer.get(listOf(w, h, x0, x1, shadow), w, h, x0, x1, shadow.color) { bounds ->
                shadow.draw(this, bounds)
            }
            drawImage(layer, dstOffset = drawDst, dstSize = drawSize)
        }

        // The sprite is 2800 px square; subtracting half of that, 1400, centres it on (cx, cy).
        val spriteSize = IntSize(2800f.roundToInt(), 2800f.roundToInt())
        clipRect(left = x0, top = 0f, right = x1, bottom = h) {
            for (i in glows.indices) {
                // centers holds three floats per glow in glows order and must have at least 3 *
                // glows.size entries.
                val cx = centers[i * 3]
                val cy = centers[i * 3 + 1]
                val peak = centers[i * 3 + 2]
                // The final opacity is alpha times the glow's factor, for example 0.5 * 0.6 = 0.3.
                drawImage(
                    glowSprite,
                    dstOffset = IntOffset((cx - 1400f).roundToInt(), (cy - 1400f).roundToInt()),
                    dstSize = spriteSize,
                    colorFilter = ColorFilter.tint(accent.copy(alpha = alpha * peak)),
                )
            }
        }

        // Drawn last, so the fill covers the shadow and the glows. It is outside the clip but
        // limited to the column by its own rectangle.
        drawRect(fill, topLeft = Offset(x0, 0f), size = Size(x1 - x0, h))
    }
}
