/*
 * Parses SVG path data into subpaths of absolute lines and cubics, and flattens those into point
 * lists. parse walks the string with a Reader, keeping the current point, the last control point
 * and the last command so that relative and smooth commands resolve to absolute points. Quadratics
 * become cubics by the two-thirds rule, and arcs pass through arc, which appends quarter-turn
 * cubics. flatten then walks each subpath from its start, copying line end points and sampling
 * each cubic with a step count worked out from its control points. numbers reuses the Reader to
 * pull bare numbers out of attribute text.
 */
package org.melmevik.oneconfig.api.notifications.v1

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * An SVG path (`d` attribute), held as subpaths of absolute line and cubic segments: quadratic curves are
 * raised to cubics and arcs split into cubics while parsing. [flatten] turns it into polylines.
 */
class SvgPath private constructor(private val subpaths: List<Subpath>) {

    /** One subpath as a polyline: its points as `x,y` pairs, and whether it closes back to its start. */
    class Polyline(val pts: FloatArray, val closed: Boolean)

    /** A start point followed by segments: 2 numbers for a line, 6 for a cubic (two controls, then the end). */
    private class Subpath(val startX: Float, val startY: Float) {
        /**
         * Every entry ends with its end point, and both parse and flatten take that as the start
         * of the next segment.
         */
        val segments = ArrayList<FloatArray>()
        var closed = false
    }

    /** The subpaths as polylines, with curves cut until no chord strays more than about [tolerance] from them. */
    fun flatten(tolerance: Float): List<Polyline> = subpaths.map { sub ->
        val out = FloatList()
        var x = sub.startX
        var y = sub.startY
        // The start point goes in first, so a subpath with no segments still yields a one-point
        // polyline.
        out.add(x, y)
        for (s in sub.segments) {
            if (s.size == 2) {
                out.add(s[0], s[1])
            } else {
                // Wang's formula: the number of lines keeping a cubic within the tolerance.
                val ddx = maxOf(abs(x - 2 * s[0] + s[2]), abs(s[0] - 2 * s[2] + s[4]))
                val ddy = maxOf(abs(y - 2 * s[1] + s[3]), abs(s[1] - 2 * s[3] + s[5]))
                // Example: a cubic from (0,0) with controls (0,0) and (10,0), ending at (10,0),
                // gives ddx = 10 and ddy = 0. At tolerance 0.5 that is ceil(sqrt(15)) = 4 lines.
                // The floor on tolerance avoids dividing by zero, and n never drops below 1, even
                // for a straight cubic.
                val n = ceil(sqrt(0.75f * hypot(ddx, ddy) / tolerance.coerceAtLeast(1e-6f))).toInt().coerceIn(1, MAX_STEPS)
                // t starts at 1/n, so the start point is not repeated, and i = n lands exactly on
                // the end point.
                for (i in 1..n) {
                    val t = i.toFloat() / n
                    val u = 1 - t
                    val a = u * u * u; val b = 3 * u * u * t; val c = 3 * u * t * t; val d = t * t * t
                    out.add(a * x + b * s[0] + c * s[2] + d * s[4], a * y + b * s[1] + c * s[3] + d * s[5])
                }
            }
            x = s[s.size - 2]
            y = s[s.size - 1]
        }
        Polyline(out.toArray(), sub.closed)
    }

    private class FloatList {
        private var data = FloatArray(32)
        private var size = 0

        fun add(x: Float, y: Float) {
            // Storage starts at 16 points and doubles whenever a pair would not fit.
            if (size + 2 > data.size) data = data.copyOf(data.size * 2)
            data[size++] = x
            data[size++] = y
        }

        /**
         * Only the filled part is returned, not the spare capacity.
         */
        fun toArray(): FloatArray = data.copyOf(size)
    }

    /** Reads the path grammar: numbers with optional separators, and arc flags as single digits. */
    private class Reader(val d: String) {
        var i = 0

        fun skip() {
            while (i < d.length && (d[i].isWhitespace() || d[i] == ',')) i++
        }

        fun atNumber(): Boolean {
            skip()
            return i < d.length && (d[i].isDigit() || d[i] == '-' || d[i] == '+' || d[i] == '.')
        }

        fun number(): Float {
            skip()
            val start = i
            if (i < d.length && (d[i] == '-' || d[i] == '+')) i++
            var dot = false
            // Only one dot is allowed per number, so the compact form "0.5.5" reads as 0.5
            // followed by .5.
            while (i < d.length && (d[i].isDigit() || (d[i] == '.' && !dot))) {
                if (d[i] == '.') dot = true
                i++
            }
            if (i < d.length && (d[i] == 'e' || d[i] == 'E')) {
                val mark = i
                i++
                if (i < d.length && (d[i] == '-' || d[i] == '+')) i++
                if (i < d.length && d[i].isDigit()) while (i < d.length && d[i].isDigit()) i++ else i = mark
            }
            // A lone sign or dot parses to null and fails here, reporting where the number began.
            return d.substring(start, i).toFloatOrNull() ?: throw IllegalArgumentException("Bad number at $start in path")
        }

        fun flag(): Boolean {
            skip()
            // Flags are single characters, so packed flags such as "01" read as two flags. Past
            // the end of the string, getOrNull gives null and the require fails.
            val c = d.getOrNull(i++)
            require(c == '0' || c == '1') { "Bad arc flag at ${i - 1} in path" }
            return c == '1'
        }
    }

    companion object {
        private const val MAX_STEPS = 1024

        /** Every number in [s] (a transform's or a list's arguments), in order. */
        @JvmStatic
        fun numbers(s: String): FloatArray {
            val r = Reader(s)
            val out = ArrayList<Float>()
            while (true) {
                r.skip()
                if (r.i >= s.length) break
                // Any character that cannot start a number is stepped over one at a time, so
                // "translate(10 -5)" gives [10, -5].
                if (r.atNumber()) out += r.number() else r.i++
            }
            return out.toFloatArray()
        }

        /** Parses a path's `d` attribute; throws [IllegalArgumentException] on a malformed one. */
        @JvmStatic
        fun parse(d: String): SvgPath {
            val r = Reader(d)
            val subpaths = ArrayList<Subpath>()
            var sub: Subpath? = null
            var x = 0f; var y = 0f
            // The last control point, reflected by the smooth commands S and T.
            var cx = 0f; var cy = 0f
            var last = ' '
            var command = ' '
            while (true) {
                r.skip()
                if (r.i >= d.length) break
                // A number with no letter before it repeats the previous command. Z cannot repeat,
                // since it takes no numbers.
                if (d[r.i].isLetter()) command = d[r.i++] else require(command != ' ' && command !in "Zz") {
                    "Path data must start with a command"
                }
                val rel = command.isLowerCase()
                // Relative offsets come from the current point as it stood before this command.
                val ox = if (rel) x else 0f
                val oy = if (rel) y else 0f
                // A drawing command after Z, with no move, opens a new subpath at the current
                // point, which Z has set to the old start.
                fun current(): Subpath = sub ?: Subpath(x, y).also { sub = it; subpaths += it }
                when (command.uppercaseChar()) {
                    'M' -> {
                        x = ox + r.number(); y = oy + r.number()
                        sub = Subpath(x, y).also { subpaths += it }
                        // Further coordinate pairs after a move are lines.
                        command = if (rel) 'l' else 'L'
                    }
                    'L' -> { x = ox + r.number(); y = oy + r.number(); current().segments += floatArrayOf(x, y) }
                    'H' -> { x = ox + r.number(); current().segments += floatArrayOf(x, y) }
                    'V' -> { y = oy + r.number(); current().segments += floatArrayOf(x, y) }
                    'C', 'S' -> {
                        val smooth = command.uppercaseChar() == 'S'
                        // S reflects the previous control point only after C or S; after anything
                        // else the first control is the current point. Example: a cubic ending at
                        // (10,0) with second control (8,2) makes this control (12,-2).
                        val x1 = if (smooth) (if (last in "CcSs") 2 * x - cx else x) else ox + r.number()
                        val y1 = if (smooth) (if (last in "CcSs") 2 * y - cy else y) else oy + r.number()
                        cx = ox + r.number(); cy = oy + r.number()
                        x = ox + r.number(); y = oy + r.number()
                        current().segments += floatArrayOf(x1, y1, cx, cy, x, y)
                    }
                    'Q', 'T' -> {
                        val smooth = command.uppercaseChar() == 'T'
                        val qx = if (smooth) (if (last in "QqTt") 2 * x - cx else x) else ox + r.number()
                        val qy = if (smooth) (if (last in "QqTt") 2 * y - cy else y) else oy + r.number()
                        val ex = ox + r.number(); val ey = oy + r.number()
                        // Example: from (0,0), with control (3,3) and end (6,0), the cubic
                        // controls come out as (2,2) and (4,2).
                        current().segments += floatArrayOf(
                            x + 2f / 3f * (qx - x), y + 2f / 3f * (qy - y),
                            ex + 2f / 3f * (qx - ex), ey + 2f / 3f * (qy - ey), ex, ey,
                        )
                        // The quadratic control is kept in cx and cy, so a following T reflects it
                        // rather than a cubic control.
                        cx = qx; cy = qy; x = ex; y = ey
                    }
                    'A' -> {
                        val rx = abs(r.number()); val ry = abs(r.number()); val angle = r.number()
                        val large = r.flag(); val sweep = r.flag()
                        val ex = ox + r.number(); val ey = oy + r.number()
                        arc(current().segments, x, y, rx, ry, angle, large, sweep, ex, ey)
                        x = ex; y = ey
                    }
                    'Z' -> {
                        current().closed = true
                        x = current().startX; y = current().startY
                        // Clearing sub makes the next drawing command start a new subpath.
                        sub = null
                    }
                    else -> throw IllegalArgumentException("Unknown path command '$command'")
                }
                // After a move this records 'L' or 'l', so a smooth command that follows uses the
                // current point.
                last = command
            }
            return SvgPath(subpaths)
        }

        /** Appends the arc from ([x0], [y0]) to ([x1], [y1]) as cubics of at most a quarter turn (SVG 1.1 F.6.5). */
        private fun arc(
            out: MutableList<FloatArray>, x0: Float, y0: Float, rx0: Float, ry0: Float, angle: Float,
            large: Boolean, sweep: Boolean, x1: Float, y1: Float,
        ) {
            // An arc whose end is its start draws nothing.
            if (x0 == x1 && y0 == y1) return
            // A zero radius makes the arc a straight line to its end.
            if (rx0 == 0f || ry0 == 0f) {
                out += floatArrayOf(x1, y1)
                return
            }
            val phi = angle.toDouble() * PI / 180
            val cosPhi = cos(phi); val sinPhi = sin(phi)
            val dx = (x0 - x1) / 2.0; val dy = (y0 - y1) / 2.0
            val px = cosPhi * dx + sinPhi * dy
            // The half-chord, turned into the ellipse's unrotated frame.
            val py = -sinPhi * dx + cosPhi * dy
            var rx = rx0.toDouble(); var ry = ry0.toDouble()
            // Radii too small to reach the end point are scaled up until they just do.
            val lambda = px * px / (rx * rx) + py * py / (ry * ry)
            if (lambda > 1) { rx *= sqrt(lambda); ry *= sqrt(lambda) }
            val num = rx * rx * ry * ry - rx * rx * py * py - ry * ry * px * px
            val den = rx * rx * py * py + ry * ry * px * px
            // Rounding can push the ratio slightly below zero once the radii have been scaled to
            // fit exactly, so it is clamped first.
            var k = sqrt((num / den).coerceAtLeast(0.0))
            // The sign chooses which of the two possible centres is used, as the two flags
            // require.
            if (large == sweep) k = -k
            val cxp = k * rx * py / ry
            val cyp = -k * ry * px / rx
            val cx = cosPhi * cxp - sinPhi * cyp + (x0 + x1) / 2.0
            val cy = sinPhi * cxp + cosPhi * cyp + (y0 + y1) / 2.0
            fun angleOf(ux: Double, uy: Double, vx: Double, vy: Double): Double {
                val a = acos(((ux * vx + uy * vy) / (hypot(ux, uy) * hypot(vx, vy))).coerceIn(-1.0, 1.0))
                return if (ux * vy - uy * vx < 0) -a else a
            }
            val theta = angleOf(1.0, 0.0, (px - cxp) / rx, (py - cyp) / ry)
            var delta = angleOf((px - cxp) / rx, (py - cyp) / ry, (-px - cxp) / rx, (-py - cyp) / ry)
            // delta is moved by a full turn so that it runs in the direction the sweep flag asks
            // for.
            if (!sweep && delta > 0) delta -= 2 * PI
            if (sweep && delta < 0) delta += 2 * PI
            // Example: delta = 3π/2 gives 3 pieces with step π/2, and handle = 4/3·tan(π/8) ≈
            // 0.552.
            val pieces = ceil(abs(delta) / (PI / 2)).toInt().coerceAtLeast(1)
            val step = delta / pieces
            val handle = 4.0 / 3.0 * tan(step / 4)
            // Ellipse coordinates, turned by the x-axis rotation and moved to the centre.
            fun map(ex: Double, ey: Double): FloatArray =
                floatArrayOf((cosPhi * ex - sinPhi * ey + cx).toFloat(), (sinPhi * ex + cosPhi * ey + cy).toFloat())
            var t = theta
            repeat(pieces) {
                val t2 = t + step
                val a = map(rx * cos(t) - handle * rx * sin(t), ry * sin(t) + handle * ry * cos(t))
                val b = map(rx * cos(t2) + handle * rx * sin(t2), ry * sin(t2) - handle * ry * cos(t2))
                // The last piece ends on the exact given point rather than a computed one, so
                // trigonometric rounding never moves the path's end.
                val e = if (it == pieces - 1) floatArrayOf(x1, y1) else map(rx * cos(t2), ry * sin(t2))
                out += floatArrayOf(a[0], a[1], b[0], b[1], e[0], e[1])
                t = t2
            }
        }
    }
}
