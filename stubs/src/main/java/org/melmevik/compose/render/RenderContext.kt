// Replaces the render library org.melmevik.compose (not in the tree, not served): what a draw callback gets:
// the renderer to draw with, and drawing in Poly colours (chroma colours resolved as they are drawn) and in the
// game's font.
package org.melmevik.compose.render

import org.melmevik.compose.mc.McFontQueue

open class RenderContext(val renderer: PolyRenderer) {
    /** Runs [block] in the live pass (drawn every frame, so chroma colours keep moving). */
    fun live(block: RenderContext.() -> Unit) = renderer.live { RenderContext(it).block() }

    /** [text] with [font], its baseline starting at ([x], [y]). */
    fun text(text: String, x: Float, y: Float, color: PolyColor, font: PolyFont) = renderer.text(text, x, y, color.argb, font)

    fun textOutline(text: String, x: Float, y: Float, color: PolyColor, font: PolyFont, outline: Float) =
        renderer.textOutline(text, x, y, color.argb, font, outline)

    fun line(x1: Float, y1: Float, x2: Float, y2: Float, color: PolyColor, thickness: Float) =
        renderer.line(x1, y1, x2, y2, color.argb, thickness)

    fun rectStroke(x: Float, y: Float, width: Float, height: Float, color: PolyColor, thickness: Float, radius: Float = 0f) =
        renderer.rectStroke(x, y, width, height, color.argb, thickness, radius)

    /** See [PolyRenderer.deviceTransform]. */
    fun deviceTransform(): FloatArray? = renderer.deviceTransform()

    /** [text] in the game's font at [scale], its top at ([x], [y]), with the game's drop shadow when [shadow]. */
    @JvmOverloads
    fun mcText(text: String, x: Float, y: Float, argb: Int, shadow: Boolean, scale: Float = 1f, bold: Boolean = false, italic: Boolean = false) {
        // the game's formatting codes in the text change the style and colour of what follows them
        var at = x
        for (run in McFontQueue.runs(text, argb, bold, italic)) {
            val font = McFontQueue.font(scale, run.bold, run.italic)
            val baseline = y - font.metrics.ascent
            if (shadow) renderer.text(run.text, at + scale, baseline + scale, McFontQueue.shadowOf(run.argb), font)
            renderer.text(run.text, at, baseline, run.argb, font)
            val width = font.measureTextWidth(run.text)
            if (run.underline) renderer.rect(at, baseline + scale, width, scale, run.argb, 0f)
            at += width
        }
    }

    /** [text] in the game's font at [scale], its top at ([x], [y]), outlined in [outlineArgb] (the game's glowing-text look). */
    @JvmOverloads
    fun mcTextOutline(text: String, x: Float, y: Float, argb: Int, outlineArgb: Int, scale: Float = 1f, bold: Boolean = false, italic: Boolean = false) {
        val font = McFontQueue.font(scale, bold, italic)
        val baseline = y - font.metrics.ascent
        for (dx in -1..1) for (dy in -1..1) {
            if (dx != 0 || dy != 0) renderer.text(text, x + dx * scale, baseline + dy * scale, outlineArgb, font)
        }
        renderer.text(text, x, baseline, argb, font)
    }
}
