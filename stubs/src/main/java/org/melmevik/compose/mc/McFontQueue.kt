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
    fun measureTextWidth(text: String, scale: Float): Float = font(scale, false, false).measureTextWidth(text)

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
