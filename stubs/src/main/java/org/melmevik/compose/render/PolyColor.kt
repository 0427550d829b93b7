// Replaces the render library org.melmevik.compose (not in the tree, not served): a colour value as the
// project's callers use it: a packed ARGB colour that may turn through the hues (chroma) and may carry a
// second colour for a gradient.
package org.melmevik.compose.render

import java.awt.Color

class PolyColor @JvmOverloads constructor(
    var rawArgb: Int,
    var chroma: Boolean = false,
    var chromaSpeed: Float = 1f,
) {
    var gradientEnabled: Boolean = false
    var gradientArgb: Int = rawArgb

    /** The colour to draw now: [rawArgb], or, with [chroma], its hue turned by [chromaTurn]. */
    val argb: Int
        get() {
            if (!chroma) return rawArgb
            val hsb = Color.RGBtoHSB(rawArgb shr 16 and 0xFF, rawArgb shr 8 and 0xFF, rawArgb and 0xFF, null)
            val rgb = Color.HSBtoRGB((hsb[0] + chromaTurn(chromaSpeed)) % 1f, hsb[1], hsb[2])
            return (rawArgb and 0xFF000000.toInt()) or (rgb and 0xFFFFFF)
        }

    fun withGradient(enabled: Boolean, argb: Int): PolyColor = PolyColor(rawArgb, chroma, chromaSpeed).also {
        it.gradientEnabled = enabled
        it.gradientArgb = argb
    }

    fun multiplyAlpha(factor: Float): PolyColor {
        val alpha = ((rawArgb ushr 24) * factor).toInt().coerceIn(0, 255)
        return PolyColor((rawArgb and 0xFFFFFF) or (alpha shl 24), chroma, chromaSpeed).also {
            it.gradientEnabled = gradientEnabled
            it.gradientArgb = gradientArgb
        }
    }

    override fun equals(other: Any?): Boolean = other is PolyColor && other.rawArgb == rawArgb && other.chroma == chroma &&
        other.chromaSpeed == chromaSpeed && other.gradientEnabled == gradientEnabled && other.gradientArgb == gradientArgb

    override fun hashCode(): Int = ((rawArgb * 31 + chroma.hashCode()) * 31 + chromaSpeed.hashCode()) * 31 + gradientArgb

    override fun toString(): String = "PolyColor(#%08X%s)".format(rawArgb, if (chroma) ", chroma x$chromaSpeed" else "")

    companion object {
        private const val SECONDS_PER_TURN = 5.0

        @JvmStatic
        fun of(argb: Int): PolyColor = PolyColor(argb)

        /** Parses `#RRGGBB`, `#AARRGGBB` (the `#` optional); throws [IllegalArgumentException] on other text. */
        @JvmStatic
        fun hex(text: String): PolyColor {
            val digits = text.trim().removePrefix("#")
            require(digits.length == 6 || digits.length == 8) { "Not a colour: $text" }
            val value = digits.toLongOrNull(16) ?: throw IllegalArgumentException("Not a colour: $text")
            return PolyColor(if (digits.length == 6) (value or 0xFF000000).toInt() else value.toInt())
        }

        /** How far, as a fraction of a turn, a chroma colour of this speed has turned now. */
        @JvmStatic
        fun chromaTurn(speed: Float): Float = ((System.nanoTime() / 1e9 * speed / SECONDS_PER_TURN) % 1.0).toFloat().let { if (it < 0) it + 1f else it }
    }
}
