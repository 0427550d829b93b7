// Replaces the render library org.melmevik.compose (not in the tree, not served): the fonts drawn into the game's
// glyph atlas. Here glyphs are drawn by Skia, which rasterizes on first use; prerasterize warms the default
// font's glyphs for a text.
package org.melmevik.compose.minecraft.font

import org.melmevik.compose.render.PolyFont

object StbFonts {
    /** Gets the glyphs of [text] ready; true when the default font has all of them. */
    fun prerasterize(text: String): Boolean {
        val glyphs = PolyFont.default(16f).skia.getStringGlyphs(text)
        return glyphs.none { it.toInt() == 0 }
    }
}
