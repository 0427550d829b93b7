// Replaces the render library org.melmevik.compose (not in the tree, not served): measuring and drawing text in
// the game's font. The stand-in game has no font atlas of its own, so its font is the library's default font at
// the game's sizes (a 9 px line, 8 px glyphs, at scale 1).
package org.melmevik.compose.mc

import org.melmevik.compose.render.PolyFont

object McFontQueue {
    /** The game's line height at scale 1. */
    private const val LINE_HEIGHT = 9f

    private const val GLYPH_SIZE = 8f

    @JvmStatic
    fun measureTextWidth(text: String, scale: Float): Float =
        runs(text, -1, false, false).sumOf { font(scale, it.bold, it.italic).measureTextWidth(it.text).toDouble() }.toFloat()

    /** One piece of text between the game's formatting codes, in its colour and style. */
    internal class Run(val text: String, val argb: Int, val bold: Boolean, val italic: Boolean, val underline: Boolean)

    /** The game's 16 text colours, by their code 0-9, a-f. */
    private val COLOURS = intArrayOf(
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF,
    )

    /**
     * [text] split at the game's formatting codes (section sign and a code), as the game's font reads them: l bold,
     * o italic, n underline, r back to [argb] and plain, a colour code sets that colour (keeping [argb]'s alpha) and
     * ends the styles; the codes themselves are not drawn.
     */
    internal fun runs(text: String, argb: Int, bold: Boolean, italic: Boolean): List<Run> {
        val out = ArrayList<Run>()
        var colour = argb
        var b = bold
        var i = italic
        var u = false
        val sb = StringBuilder()
        var k = 0
        while (k < text.length) {
            val c = text[k]
            if (c == '\u00a7' && k + 1 < text.length) {
                if (sb.isNotEmpty()) {
                    out.add(Run(sb.toString(), colour, b, i, u))
                    sb.setLength(0)
                }
                when (val code = text[k + 1].lowercaseChar()) {
                    'l' -> b = true
                    'o' -> i = true
                    'n' -> u = true
                    'r' -> { colour = argb; b = bold; i = italic; u = false }
                    else -> "0123456789abcdef".indexOf(code).takeIf { it >= 0 }?.let {
                        colour = (argb and 0xFF000000.toInt()) or COLOURS[it]; b = bold; i = italic; u = false
                    }
                }
                k += 2
                continue
            }
            sb.append(c)
            k++
        }
        if (sb.isNotEmpty() || out.isEmpty()) out.add(Run(sb.toString(), colour, b, i, u))
        return out
    }

    /** Height of [lines] lines of text at [scale] (the last line without its spacing). */
    @JvmStatic
    fun measureBlockHeight(lines: Int, scale: Float): Float = if (lines <= 0) 0f else (lines * LINE_HEIGHT - 1f) * scale

    internal fun font(scale: Float, bold: Boolean, italic: Boolean): PolyFont = PolyFont.default(GLYPH_SIZE * scale).also {
        it.skia.isEmboldened = bold
        it.skia.skewX = if (italic) -0.25f else 0f
    }

    /** The game's text shadow colour: the colour at a quarter brightness, same alpha. */
    internal fun shadowOf(argb: Int): Int = (argb and 0xFF000000.toInt()) or ((argb and 0xFCFCFC) shr 2)
}
