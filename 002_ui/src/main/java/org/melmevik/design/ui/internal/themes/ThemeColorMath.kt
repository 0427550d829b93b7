package org.melmevik.design.ui.internal.themes

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Colour math: hex parsing and serialisation, compositing, WCAG relative
 * luminance and contrast, OKLCH tones, and readable-colour search.
 */
object ThemeColorMath {
    // #region Hex

    fun parseHex(hex: String): Rgba {
        val body = hex.replaceFirst("#", "")
        // Anything but 6 or 8 digits is rejected here. Non-hex digits throw NumberFormatException
        // from toInt.
        if (body.length != 6 && body.length != 8) {
            throw IllegalArgumentException("Unsupported color \"$hex\"; use #RRGGBB or #RRGGBBAA.")
        }
        return Rgba(
            r = body.substring(0, 2).toInt(16).toDouble(),
            g = body.substring(2, 4).toInt(16).toDouble(),
            b = body.substring(4, 6).toInt(16).toDouble(),
            a = if (body.length == 8) body.substring(6, 8).toInt(16) / 255.0 else 1.0,
        )
    }

    /**
     * Rounds to the nearest integer. For example, 127.5 becomes 128, which is "80". Input is
     * expected in 0..255 so the result is two digits.
     */
    private fun toHexByte(value: Double): String = Math.round(value).toString(16).padStart(2, '0').uppercase()

    /** Exact `#RRGGBB` for a fully opaque colour. */
    fun toHex(color: Rgba): String = "#" + toHexByte(color.r) + toHexByte(color.g) + toHexByte(color.b)

    /** Exact `#RRGGBBAA` for any colour, including transparent ones. */
    fun toHex8(color: Rgba): String =
        if (color.a >= 1.0) toHex(color) else toHex(color) + toHexByte(color.a * 255)

    /**
     * A colour at [alpha] of its own opacity, serialised `#RRGGBBAA`. Preserves
     * any alpha the token already carries — composite it onto a backdrop with
     * [flatten] to get the colour actually rendered over a surface.
     */
    fun withAlpha(hex: String, alpha: Double): String {
        val base = parseHex(hex)
        // Alpha multiplies. For example, "#RRGGBB80" at 0.5 gives about 0.251, which serialises as
        // "40".
        return toHex8(Rgba(base.r, base.g, base.b, base.a * alpha))
    }

    /**
     * Porter-Duff "over": composite [top] over an opaque [bottom] backdrop. The
     * result is always opaque, since [bottom] is. [bottom]'s alpha is ignored
     * (treated as fully opaque).
     */
    fun composite(top: Rgba, bottom: Rgba): Rgba {
        // For example, white at alpha 0.5 over black gives 127.5 per channel, which toHex rounds
        // to "80".
        fun mix(t: Double, b: Double): Double = t * top.a + b * (1 - top.a)
        return Rgba(mix(top.r, bottom.r), mix(top.g, bottom.g), mix(top.b, bottom.b), 1.0)
    }

    /**
     * Resolves a possibly translucent [hex] over an opaque [backdrop],
     * returning an opaque `#RRGGBB` — the colour an overlay actually paints.
     */
    fun flatten(hex: String, backdrop: String): String =
        toHex(composite(parseHex(hex), parseHex(backdrop)))

    // #endregion

    // #region WCAG luminance + contrast

    private fun channel(value: Double): Double {
        val c = value / 255
        // The sRGB transfer curve: the linear segment applies below 0.04045, the 2.4 power above.
        return if (c <= 0.040_45) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
    }

    private fun unchannel(value: Double): Double {
        // Out-of-gamut linear values are clamped before encoding, and the result is rounded to a
        // whole 0..255 channel.
        val v = value.coerceIn(0.0, 1.0)
        return Math.round(if (v <= 0.003_130_8) v * 12.92 * 255 else (1.055 * v.pow(1 / 2.4) - 0.055) * 255).toDouble()
    }

    fun luminance(color: Rgba): Double =
        0.2126 * channel(color.r) + 0.7152 * channel(color.g) + 0.0722 * channel(color.b)

    fun contrast(foreground: Rgba, background: Rgba): Double {
        // A translucent foreground is first composited over the background, so the ratio is for
        // what is actually painted. The background's own alpha is never applied. The result ranges
        // from 1 (equal luminance) to 21, since white on black gives (1.0 + 0.05) / (0.0 + 0.05).
        val fg = if (foreground.a < 1.0) composite(foreground, background) else foreground
        val a = luminance(fg)
        val b = luminance(background)
        val high = maxOf(a, b)
        val low = minOf(a, b)
        return (high + 0.05) / (low + 0.05)
    }

    fun ratio(foreground: String, background: String): Double =
        contrast(parseHex(foreground), parseHex(background))

    // #endregion

    // #region OKLCH

    /** Robust hypotenuse (avoids overflow / underflow). Kahan-compensated. */
    fun hypot(vararg values: Double): Double {
        var largest = 0.0
        for (v in values) if (kotlin.math.abs(v) > largest) largest = kotlin.math.abs(v)
        if (largest == 0.0) return 0.0
        var sum = 0.0
        var c = 0.0
        for (v in values) {
            // Dividing by the largest magnitude keeps every term in 0..1. For hypot(3, 4) the
            // terms are 0.5625 and 1, and sqrt(1.5625) * 4 = 5.
            val term = (kotlin.math.abs(v) / largest).let { it * it }
            val y = term - c
            val t = sum + y
            c = (t - sum) - y
            sum = t
        }
        return sqrt(sum) * largest
    }

    // Linear sRGB to OKLab.
    private fun oklab(color: Rgba): DoubleArray {
        val r = channel(color.r)
        val g = channel(color.g)
        val b = channel(color.b)
        val l = Math.cbrt(0.4122214708 * r + 0.5363325363 * g + 0.0514459929 * b)
        val m = Math.cbrt(0.2119034982 * r + 0.6806995451 * g + 0.1073969566 * b)
        val s = Math.cbrt(0.0883024619 * r + 0.2817188376 * g + 0.6299787005 * b)
        return doubleArrayOf(
            0.2104542553 * l + 0.7936177850 * m - 0.0040720468 * s,
            1.9779984951 * l - 2.4285922050 * m + 0.4505937099 * s,
            0.0259040371 * l + 0.7827717662 * m - 0.8086757660 * s,
        )
    }

    /** OKLCH -> [lightness 0..1, chroma, hue 0..360). */
    fun oklch(color: Rgba): DoubleArray {
        val lab = oklab(color)
        // atan2 gives -180..180 degrees. Adding 360 and taking the remainder maps it into [0,
        // 360).
        return doubleArrayOf(lab[0], hypot(lab[1], lab[2]), (atan2(lab[2], lab[1]) * 180 / PI + 360) % 360)
    }

    private fun oklchToLinear(l: Double, c: Double, h: Double): DoubleArray {
        val rad = h * PI / 180
        val a = c * cos(rad)
        val b = c * sin(rad)
        val lc = (l + 0.3963377774 * a + 0.2158037573 * b).pow(3)
        val mc = (l - 0.1055613458 * a - 0.0638541728 * b).pow(3)
        val sc = (l - 0.0894841775 * a - 1.2914855480 * b).pow(3)
        return doubleArrayOf(
            4.0767416621 * lc - 3.3077115913 * mc + 0.2309699292 * sc,
            -1.2684380046 * lc + 2.6097574011 * mc - 0.3413193965 * sc,
            -0.0041960863 * lc - 0.7034186147 * mc + 1.7076147010 * sc,
        )
    }

    private fun inGamut(l: Double, c: Double, h: Double, params: ColorParams): Boolean =
        oklchToLinear(l, c, h).all { it >= -params.gamutTolerance && it <= 1 + params.gamutTolerance }

    private fun fromOklch(l: Double, c: Double, h: Double): String {
        val linear = oklchToLinear(l, c, h)
        return toHex(Rgba(unchannel(linear[0]), unchannel(linear[1]), unchannel(linear[2]), 1.0))
    }

    /**
     * Build a tone at lightness [l], chroma [c] and hue [h] (OKLCH). Out-of-gamut
     * targets keep their hue and lightness and reduce chroma via binary search.
     */
    fun tone(l: Double, c: Double, h: Double, params: ColorParams): String {
        if (inGamut(l, c, h, params)) return fromOklch(l, c, h)
        var lo = 0.0
        var hi = c
        // lo is only ever raised to a chroma that passed inGamut, and stays 0 otherwise. Returning
        // lo rather than mid means the result never uses a chroma that failed the check. After n
        // steps the gap is c / 2^n.
        for (ignored in 0 until params.gamutSteps) {
            val mid = (lo + hi) / 2
            if (inGamut(l, mid, h, params)) lo = mid else hi = mid
        }
        return fromOklch(l, lo, h)
    }

    /** Parse and re-serialise a hex to its canonical exact value. */
    fun normalizeHex(hex: String): String = toHex8(parseHex(hex))

    /**
     * Perceptual mid-colour for a rung step, in OKLCH: lightness and chroma are
     * interpolated so the ramp holds its lightness and stays colourful, where
     * linear RGB sags to grey between two saturated stops. Hue follows the
     * shortest arc, and a near-achromatic stop (grey/black neutrals carry no hue
     * of their own) adopts its partner's, so a neutral endpoint can't inject an
     * off-axis olive through the middle. Two near-achromatic stops use hue 0.
     * Channels are returned as sRGB hex.
     */
    fun mixOklch(from: String, to: String, amount: Double, params: ColorParams): String {
        val a = parseHex(from)
        val b = parseHex(to)
        val ca = oklch(a)
        val (la, cha, ha) = Triple(ca[0], ca[1], ca[2])
        val cb = oklch(b)
        val (lb, chb, hb) = Triple(cb[0], cb[1], cb[2])
        val neutral = params.achromaticChroma
        val h = when {
            cha < neutral && chb >= neutral -> hb
            chb < neutral && cha >= neutral -> ha
            cha < neutral -> 0.0
            else -> {
                // Takes the shortest arc. For ha = 10 and hb = 340, d becomes -30, so amount 0.5
                // gives -5, and the double modulo wraps that to 355 instead of leaving it
                // negative.
                var d = hb - ha
                if (d > 180) d -= 360 else if (d < -180) d += 360
                ((ha + d * amount) % 360 + 360) % 360
            }
        }
        // tone always returns an opaque colour, so alpha is interpolated separately below.
        val rgb = parseHex(tone(la + (lb - la) * amount, cha + (chb - cha) * amount, h, params))
        return toHex8(Rgba(rgb.r, rgb.g, rgb.b, a.a + (b.a - a.a) * amount))
    }

    /** Which of white/black stays most readable, worst-case across [fills]. */
    fun blackOrWhite(fills: List<String>): String {
        fun worst(label: String): Double = fills.minOf { ratio(label, it) }
        // Ties go to white. An empty fills list makes minOf throw.
        return if (worst("#FFFFFF") >= worst("#000000")) "#FFFFFF" else "#000000"
    }

    // #endregion

    // #region Readable colour search

    /**
     * A derivative of [hex] readable against every background, or null when
     * none clears [target]. Steps lightness toward whichever of white/black
     * contrasts more with the first failing background, then the other way.
     */
    fun readable(hex: String, backgrounds: List<String>, target: Double, params: ColorParams): String? {
        val source = parseHex(hex)
        fun passes(candidate: String): Boolean = backgrounds.all { ratio(candidate, it) >= target }
        if (passes(hex)) return toHex8(source)
        // Cannot come up empty: passes(hex) just failed, so at least one background is below
        // target.
        val failing = backgrounds.first { ratio(hex, it) < target }
        val up = ratio("#FFFFFF", failing) > ratio("#000000", failing)
        return search(source, up, params) { passes(it) } ?: search(source, !up, params) { passes(it) }
    }

    private inline fun search(
        source: Rgba,
        up: Boolean,
        params: ColorParams,
        accept: (String) -> Boolean,
    ): String? {
        val (l, c, h) = oklch(source).let { Triple(it[0], it[1], it[2]) }
        val step = params.readableStep
        var i = 1
        while (true) {
            // Lightness is clamped, and the endpoint 0 or 1 is still tried once before giving up
            // with null. A readableStep that is not positive never reaches an endpoint.
            val next = (if (up) l + i * step else l - i * step).coerceIn(0.0, 1.0)
            // Going through tone may lower chroma to stay in gamut. The source alpha is put back
            // on every candidate.
            val candidate = toHex8(parseHex(tone(next, c, h, params)).let { Rgba(it.r, it.g, it.b, source.a) })
            if (accept(candidate)) return candidate
            if (next == 0.0 || next == 1.0) return null
            i += 1
        }
    }

    /**
     * Fill colour for a button label. Keeps [fill] if the label reads on it in
     * every state (the fill and each of [overlays] flattened onto it), otherwise
     * steps the fill's lightness until it does. With [label], solves against
     * that exact label hex; without one, against the better of white and black.
     */
    fun fillForLabel(
        fill: String,
        overlays: List<String>,
        target: Double,
        params: ColorParams,
        label: String? = null,
    ): String? {
        val source = parseHex(fill)
        if (label != null) {
            fun fits(candidate: String): Boolean = fillForLabelFits(label, target, overlays, candidate)
            if (fits(fill)) return toHex8(source)
            // A label that contrasts more with white is dark, so the fill is lightened first, and
            // the other direction is searched only if that fails.
            val up = ratio("#FFFFFF", label) > ratio("#000000", label)
            return search(source, up, params, ::fits) ?: search(source, !up, params, ::fits)
        }
        if (fillForLabelReads(target, overlays, fill)) return toHex8(source)
        val isDark = blackOrWhite(fillForLabelStates(overlays, fill)) == "#FFFFFF"
        // Without a label, only one direction is searched. A fill that prefers a white label is
        // darkened, and one that prefers black is lightened.
        return search(source, !isDark, params) { fillForLabelReads(target, overlays, it) }
    }

    /**
     * The fill is the backdrop for each overlay, so any alpha the fill has is ignored there.
     */
    private fun fillForLabelStates(overlays: List<String>, f: String): List<String> =
        listOf(f) + overlays.map { flatten(it, f) }

    private fun fillForLabelWorst(overlays: List<String>, label: String, f: String): Double =
        fillForLabelStates(overlays, f).minOf { ratio(label, it) }

    private fun fillForLabelFits(label: String, target: Double, overlays: List<String>, f: String): Boolean =
        fillForLabelWorst(overlays, label, f) >= target

    /**
     * Passes when either white or black alone reads on the fill and on every overlay state.
     */
    private fun fillForLabelReads(target: Double, overlays: List<String>, f: String): Boolean =
        maxOf(fillForLabelWorst(overlays, "#FFFFFF", f), fillForLabelWorst(overlays, "#000000", f)) >= target

    // #endregion
}
