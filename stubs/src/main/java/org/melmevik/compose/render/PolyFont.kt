// Replaces the render library org.melmevik.compose (not in the tree, not served): a font at a size, drawn and
// measured through Skia. [name] is a key registered with FontManager; an unknown key falls back to the
// system's default typeface.
package org.melmevik.compose.render

import org.jetbrains.skia.Font
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.FontStyle
import org.jetbrains.skia.Typeface

class PolyFont(val name: String, val size: Float) {
    /**
     * Line measures in px at [size]: ascent is negative (above the baseline), descent positive, spacing the
     * distance from one baseline to the next.
     */
    class Metrics(val ascent: Float, val descent: Float, val spacing: Float, val underlinePosition: Float, val underlineThickness: Float)

    val skia: Font = Font(FontManager.typeface(name) ?: systemDefault, size)

    val metrics: Metrics by lazy {
        val m = skia.metrics
        Metrics(m.ascent, m.descent, m.descent - m.ascent + m.leading, m.underlinePosition ?: (m.descent / 3f), m.underlineThickness ?: (size / 14f).coerceAtLeast(1f))
    }

    /** The advance width of [text] in px. */
    fun measureTextWidth(text: String): Float = skia.measureTextWidth(text)

    override fun equals(other: Any?): Boolean = other is PolyFont && other.name == name && other.size == size

    override fun hashCode(): Int = name.hashCode() * 31 + size.hashCode()

    companion object {
        /** The key of the library's default font. */
        const val DEFAULT = "default"

        private val systemDefault: Typeface by lazy {
            FontMgr.default.matchFamilyStyle(null, FontStyle.NORMAL) ?: FontMgr.default.legacyMakeTypeface("", FontStyle.NORMAL)!!
        }

        @JvmStatic
        fun default(size: Float): PolyFont = PolyFont(DEFAULT, size)
    }
}
