// Replaces the render library org.melmevik.compose (not in the tree, not served): the game's font as the HUD
// text measures and draws it (9 px lines, 8 px glyphs, §l/§o/§n style codes). The game's own font is not here,
// so it draws with the library's default font.
package org.melmevik.compose.mc

import org.jetbrains.skia.Canvas
import org.jetbrains.skia.Font
import org.jetbrains.skia.Paint
import org.melmevik.compose.render.PolyFont

object McFontQueue {
    private const val LINE_HEIGHT = 9f
    private const val GLYPH_SIZE = 8f

    /** The height of [lines] lines of game text at [scale]. */
    @JvmStatic
    fun measureBlockHeight(lines: Int, scale: Float): Float = lines * LINE_HEIGHT * scale

    /** The width of [s] (style codes not counted) at [scale]. */
    @JvmStatic
    fun measureTextWidth(s: String, scale: Float): Float =
        runs(s).sumOf { (text, style) -> font(style, scale).measureTextWidth(text).toDouble() }.toFloat()

    /** Draws [s] with its top at [y]. */
    @JvmStatic
    fun draw(canvas: Canvas, s: String, x: Float, y: Float, argb: Int, scale: Float) {
        var cx = x
        for ((text, style) in runs(s)) {
            val font = font(style, scale)
            val paint = Paint().apply { color = argb; isAntiAlias = false }
            val baseline = y - font.metrics.ascent
            canvas.drawString(text, cx, baseline, font, paint)
            val w = font.measureTextWidth(text)
            if (style and UNDERLINE != 0) canvas.drawRect(org.jetbrains.skia.Rect.makeXYWH(cx, baseline + scale, w, scale), paint)
            cx += w
        }
    }

    private const val BOLD = 1
    private const val ITALIC = 2
    private const val UNDERLINE = 4

    private fun font(style: Int, scale: Float): Font = Font(PolyFont.default(GLYPH_SIZE * scale).skia.typeface, GLYPH_SIZE * scale).apply {
        isEmboldened = style and BOLD != 0
        skewX = if (style and ITALIC != 0) -0.25f else 0f
    }

    /** Splits [s] at § codes into runs of text with their style bits; §r resets. */
    private fun runs(s: String): List<Pair<String, Int>> {
        val out = ArrayList<Pair<String, Int>>()
        var style = 0
        val sb = StringBuilder()
        var i = 0
        while (i < s.length) {
            val c = s[i]
            if (c == '§' && i + 1 < s.length) {
                if (sb.isNotEmpty()) { out += sb.toString() to style; sb.clear() }
                style = when (s[i + 1].lowercaseChar()) {
                    'l' -> style or BOLD
                    'o' -> style or ITALIC
                    'n' -> style or UNDERLINE
                    else -> 0
                }
                i += 2
                continue
            }
            sb.append(c)
            i++
        }
        if (sb.isNotEmpty()) out += sb.toString() to style
        return out
    }
}
