// Replaces the render library org.melmevik.compose (not in the tree, not served): what a draw callback gets:
// the renderer to draw with, plus the text, line and live-pass calls the HUD nodes make, handed on to Skia.
package org.melmevik.compose.render

import org.jetbrains.skia.Paint
import org.jetbrains.skia.PaintMode
import org.melmevik.compose.mc.McFontQueue

open class RenderContext(val renderer: PolyRenderer) {
    /** Runs [block] in the live pass (drawn each frame, not cached); here every pass is live. */
    fun live(block: RenderContext.() -> Unit) = block()

    /** Draws [s] with its baseline at [y]. */
    fun text(s: String, x: Float, y: Float, color: PolyColor, font: PolyFont) {
        renderer.canvas.drawString(s, x, y, font.skia, paint(color.argb))
    }

    /** Draws [s] outlined [outline] px wide, baseline at [y]. */
    fun textOutline(s: String, x: Float, y: Float, color: PolyColor, font: PolyFont, outline: Float) {
        renderer.canvas.drawString(s, x, y, font.skia, paint(color.argb).apply { mode = PaintMode.STROKE_AND_FILL; strokeWidth = outline * 2f })
    }

    fun line(x1: Float, y1: Float, x2: Float, y2: Float, color: PolyColor, thickness: Float) =
        renderer.line(x1, y1, x2, y2, color.argb, thickness)

    /** The current local-to-device matrix as 3x3 row-major values ([0] scale x, [2] translate x). */
    fun deviceTransform(): FloatArray? = renderer.canvas.localToDeviceAsMatrix33.mat

    /** Draws game-font text (with §l/§o/§n codes) with its top at [y], optionally with the game's drop shadow. */
    fun mcText(s: String, x: Float, y: Float, argb: Int, shadow: Boolean, scale: Float, pixelSnap: Boolean, batched: Boolean) {
        if (shadow) McFontQueue.draw(renderer.canvas, s, x + scale, y + scale, shadowOf(argb), scale)
        McFontQueue.draw(renderer.canvas, s, x, y, argb, scale)
    }

    /** Draws game-font text with a one-pixel outline of [outlineArgb] all round. */
    fun mcTextOutline(s: String, x: Float, y: Float, argb: Int, outlineArgb: Int, scale: Float, pixelSnap: Boolean, batched: Boolean) {
        for (dx in -1..1) for (dy in -1..1) {
            if (dx != 0 || dy != 0) McFontQueue.draw(renderer.canvas, s, x + dx * scale, y + dy * scale, outlineArgb, scale)
        }
        McFontQueue.draw(renderer.canvas, s, x, y, argb, scale)
    }

    private fun paint(argb: Int) = Paint().apply { color = argb; isAntiAlias = true }

    /** The game's text shadow: the colour at a quarter brightness. */
    private fun shadowOf(argb: Int): Int = (argb and 0xFF000000.toInt()) or ((argb and 0xFCFCFC) shr 2)
}
