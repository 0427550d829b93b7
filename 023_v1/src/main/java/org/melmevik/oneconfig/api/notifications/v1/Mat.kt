package org.melmevik.oneconfig.api.notifications.v1

import kotlin.math.absoluteValue
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * The six affine coefficients `[a, b, c, d, e, f]` of an SVG `matrix(a b c d e f)`, applied as
 * `x' = a*x + c*y + e`, `y' = b*x + d*y + f`.
 */
internal object Mat {

    fun identity(): FloatArray = floatArrayOf(1f, 0f, 0f, 1f, 0f, 0f)

    fun translate(x: Float, y: Float): FloatArray = floatArrayOf(1f, 0f, 0f, 1f, x, y)

    fun scale(x: Float, y: Float): FloatArray = floatArrayOf(x, 0f, 0f, y, 0f, 0f)

    /** `a * b` (a applied after b, i.e. points are mapped through `b` first). */
    fun mul(a: FloatArray, b: FloatArray): FloatArray = floatArrayOf(
        a[0] * b[0] + a[2] * b[1], a[1] * b[0] + a[3] * b[1],
        a[0] * b[2] + a[2] * b[3], a[1] * b[2] + a[3] * b[3],
        a[0] * b[4] + a[2] * b[5] + a[4], a[1] * b[4] + a[3] * b[5] + a[5],
    )

    /** The inverse, or null for a degenerate (zero or non-finite determinant) matrix. */
    fun invert(m: FloatArray): FloatArray? {
        val det = m[0] * m[3] - m[1] * m[2]
        // A zero determinant would divide by zero below, so callers get null instead.
        if (det == 0f || !det.isFinite()) return null
        return floatArrayOf(
            m[3] / det, -m[1] / det, -m[2] / det, m[0] / det,
            (m[2] * m[5] - m[3] * m[4]) / det,
            (m[1] * m[4] - m[0] * m[5]) / det,
        )
    }

    /** The uniform scale factor (area root of the linear determinant). */
    fun scaleOf(m: FloatArray): Float = sqrt((m[0] * m[3] - m[1] * m[2]).absoluteValue)

    /** Map a flat `x,y,…` point array through the matrix. */
    fun map(m: FloatArray, p: FloatArray): FloatArray {
        val out = FloatArray(p.size)
        var i = 0
        // Points come in x,y pairs; an odd-length array makes p[i + 1] read past the end and
        // throw.
        while (i < out.size) {
            val x = p[i]; val y = p[i + 1]
            out[i] = m[0] * x + m[2] * y + m[4]
            out[i + 1] = m[1] * x + m[3] * y + m[5]
            i += 2
        }
        return out
    }

    /** The axis-aligned bounds `[l, t, r, b]` of a rect `[l, t, r, b]` after the matrix (all 4 corners). */
    fun mapRect(m: FloatArray, r: FloatArray): FloatArray {
        // All four corners are mapped because under rotation or skew any of them can become the
        // extreme on either axis.
        val corners = floatArrayOf(r[0], r[1], r[2], r[1], r[2], r[3], r[0], r[3])
        val mapped = map(m, corners)
        return floatArrayOf(
            minOf(mapped[0], mapped[2], mapped[4], mapped[6]),
            minOf(mapped[1], mapped[3], mapped[5], mapped[7]),
            maxOf(mapped[0], mapped[2], mapped[4], mapped[6]),
            maxOf(mapped[1], mapped[3], mapped[5], mapped[7]),
        )
    }

    /** The rect `[l, t, r, b]` as a 4-corner quad `[x,y]…`. */
    fun rectPoly(r: FloatArray): FloatArray =
        floatArrayOf(r[0], r[1], r[2], r[1], r[2], r[3], r[0], r[3])

    /** Parse an SVG `transform` attribute into composed absolute matrix (translate/scale/rotate/matrix/skew). */
    fun parse(s: String?): FloatArray {
        var m = identity()
        if (s.isNullOrBlank()) return m
        Regex("""([A-Za-z]+)\s*\(([^)]*)\)""").findAll(s).forEach { fn ->
            val a = SvgPath.numbers(fn.groupValues[2])
            // Fewer than six matrix numbers or an unknown function name discards the whole
            // attribute, returning identity rather than the product so far.
            val t: FloatArray = when (fn.groupValues[1]) {
                "matrix" -> if (a.size >= 6) a.copyOf(6) else return identity()
                "translate" -> translate(a.getOrElse(0) { 0f }, a.getOrElse(1) { 0f })
                "scale" -> scale(a.getOrElse(0) { 1f }, a.getOrElse(1) { a.getOrElse(0) { 1f } })
                "rotate" -> {
                    val rad = Math.toRadians(a.getOrElse(0) { 0f }.toDouble())
                    val cv = cos(rad).toFloat(); val sn = sin(rad).toFloat()
                    val cx = a.getOrElse(1) { 0f }; val cy = a.getOrElse(2) { 0f }
                    // Rotation about (cx, cy), expanded from translate(cx, cy) · rotate ·
                    // translate(-cx, -cy); with no centre given it turns about the origin.
                    floatArrayOf(cv, sn, -sn, cv, cx - cv * cx + sn * cy, cy - sn * cx - cv * cy)
                }
                "skewX" -> floatArrayOf(1f, 0f, tan(Math.toRadians(a.getOrElse(0) { 0f }.toDouble())).toFloat(), 1f, 0f, 0f)
                "skewY" -> floatArrayOf(1f, tan(Math.toRadians(a.getOrElse(0) { 0f }.toDouble())).toFloat(), 0f, 1f, 0f, 0f)
                else -> return identity()
            }
            // Right-multiplying means later functions in the list act on points first, as SVG
            // requires: "translate(10 0) scale(2)" maps x=1 to 2, then 12.
            m = mul(m, t)
        }
        return m
    }
}
