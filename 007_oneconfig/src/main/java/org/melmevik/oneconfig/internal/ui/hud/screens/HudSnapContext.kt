package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.Rect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Adjacency-driven snap model for one drag. Everything is axis-independent: X runs over
 * `left`/`right` and Y falls out of swapping the `Rect` bounds, so the same methods serve both.
 */
internal class HudSnapContext(
    val screen: Rect,
    val obstacles: List<Rect>,
    /** Edge/centre alignment targets; defaults to [obstacles]. */
    private val alignRects: List<Rect> = obstacles,
) {
    // Hot path: snapX/snapY run every drag frame against the same fixed set. These lists depend
    // only on screen, alignRects and obstacles, so they are built once at construction rather
    // than per pointer move.
    private val xLines = buildLines(true)
    /**
     * Built once here because snapX/snapY run every drag frame against the same set. Row gaps (h =
     * true) pair rects side by side along X. Column gaps pair rects stacked along Y.
     */
    private val yLines = buildLines(false)
    private val rowGaps = buildGaps(true)
    private val columnGaps = buildGaps(false)

    private fun lines(h: Boolean) = if (h) xLines else yLines
    private fun gaps(h: Boolean) = if (h) rowGaps else columnGaps

    /** Candidate alignment lines: the screen's edges, centre and padded margins, plus the edges
     * and centre of every align rect, each spanning its rect's cross extent. */
    private fun buildLines(h: Boolean): List<HudSnapLine> {
        val hiEdge = hi(screen, h)
        val cHi = crossHi(screen, h)
        // Each align rect gives three lines and the screen gives five, so the list never needs to
        // grow.
        val out = ArrayList<HudSnapLine>(alignRects.size * 3 + 5)
        // Screen reference lines; each padded margin only aligns the matching edge.
        out += HudSnapLine(0f, 0f, cHi)
        // The screen is taken to start at 0, so its centre is half the far edge. For a 480-wide
        // screen the lines sit at 0, 240, 480, 4 and 476.
        out += HudSnapLine(hiEdge / 2f, 0f, cHi)
        out += HudSnapLine(hiEdge, 0f, cHi)
        // The near margin only pulls the element's start, so with padding 4 the left edge can land
        // at 4.
        out += HudSnapLine(HUD_SNAP_SCREEN_PADDING, 0f, cHi, center = false, end = false)
        // The far margin only pulls the element's end, so the right edge can land at hiEdge - 4.
        out += HudSnapLine(hiEdge - HUD_SNAP_SCREEN_PADDING, 0f, cHi, start = false, center = false)
        for (o in alignRects) {
            val oLo = crossLo(o, h)
            val oHi = crossHi(o, h)
            // Near edge, centre and far edge of the rect.
            out += HudSnapLine(lo(o, h), oLo, oHi)
            out += HudSnapLine((lo(o, h) + hi(o, h)) / 2f, oLo, oHi)
            out += HudSnapLine(hi(o, h), oLo, oHi)
        }
        return out
    }

    /**
     * Equal-gap references: for each obstacle, the nearest obstacle past its far edge that
     * overlaps it across the axis. Gaps of [HUD_MERGE_TOUCH] or less count as flush contact and
     * are skipped.
     */
    private fun buildGaps(h: Boolean): List<HudGapRef> {
        val out = ArrayList<HudGapRef>()
        for (i in obstacles.indices) {
            val a = obstacles[i]
            var nextEdge = Float.POSITIVE_INFINITY
            var nextRect: Rect? = null
            val aEdge = hi(a, h)
            for (j in obstacles.indices) {
                if (i == j) continue
                val b = obstacles[j]
                // Only rects extending past a's far edge can follow it.
                if (hi(b, h) <= aEdge) continue
                // Perpendicular overlap is required for the two to face each other.
                if (!crossOverlaps(b, h, crossLo(a, h), crossHi(a, h))) continue
                val bEdge = lo(b, h)
                // Nearest one wins.
                val nEdge = maxOf(bEdge, aEdge)
                if (nEdge < nextEdge) { nextEdge = nEdge; nextRect = b }
            }
            val b = nextRect ?: continue
            val size = nextEdge - aEdge
            // A gap of HUD_MERGE_TOUCH or less is flush contact and never a reference.
            if (size > HUD_MERGE_TOUCH) out += HudGapRef(size, a, b)
        }
        return out
    }

    /**
     * The snapped candidate for one axis, or null to track the pointer as-is. [raw]/[threshold]
     * work in whatever axis is being solved (pass Y to solve Y). The element's start, centre and
     * end are all tested against the lines, so a wide element can latch an edge far from its
     * grab point.
     */
    private fun snapAxis(raw: Float, size: Float, cLo: Float, cHi: Float, h: Boolean, threshold: Float): Float? {
        // Starting at threshold means only candidates strictly within it can win.
        var bestD = threshold
        var best: Float? = null
        fun consider(target: Float) {
            val d = abs(target - raw)
            // The comparison is strict, so on a tie the earlier candidate stays. Lines therefore
            // beat gap candidates at equal distance.
            if (d < bestD) { bestD = d; best = target }
        }
        for (line in lines(h)) {
            if (line.start) consider(line.position)
            if (line.center) consider(line.position - size / 2f)
            if (line.end) consider(line.position - size)
        }

        // The search edge is widened by threshold, so a neighbour whose far edge is up to
        // threshold past the element's start still counts as before.
        val before = nearestBefore(obstacles, h, raw + threshold, cLo, cHi)
        val after = nearestAfter(obstacles, h, raw + size - threshold, cLo, cHi)
        for (gap in gaps(h)) {
            // This places the element's start one reference gap past the neighbour's far edge.
            before?.let { consider(hi(it, h) + gap.size) }
            // This places the element's end one reference gap short of the neighbour's near edge.
            after?.let { consider(lo(it, h) - gap.size - size) }
        }
        // Both neighbours at once: the band gap is whatever is left between them, split evenly.
        if (before != null && after != null) {
            val free = lo(after, h) - hi(before, h) - size
            // The element is centred only if it fits. With before ending at 100, after starting at
            // 200 and size 40, free is 60 and the candidate is 130.
            if (free >= 0f) consider(hi(before, h) + free / 2f)
        }
        return best
    }

    /**
     * Snapped X for an element at [rawX], [rawY] of the given size, or null when nothing is
     * within [threshold].
     */
    fun snapX(rawX: Float, rawY: Float, width: Float, height: Float, threshold: Float): Float? =
        snapAxis(rawX, width, rawY, rawY + height, true, threshold)

    /**
     * The same solver runs with Y as the axis and the X span as the cross extent.
     */
    fun snapY(rawX: Float, rawY: Float, width: Float, height: Float, threshold: Float): Float? =
        snapAxis(rawY, height, rawX, rawX + width, false, threshold)

    fun feedback(rect: Rect, snapping: Boolean): HudSnapResult {
        // Wall-distance chips are pure information, shown whether or not snapping is on.
        val sides = hudSideGaps(rect, obstacles, screen)
        if (!snapping) return HudSnapResult(emptyList(), emptyList(), sides)
        val guides = ArrayList<HudSnapGuide>()
        collectGuides(rect, true, guides)
        collectGuides(rect, false, guides)
        val gaps = ArrayList<HudGapMarker>()
        collectGaps(rect, true, gaps)
        collectGaps(rect, false, gaps)
        return HudSnapResult(guides, gaps, sides)
    }

    private fun collectGuides(rect: Rect, h: Boolean, out: MutableList<HudSnapGuide>) {
        val loc = lo(rect, h)
        val hic = hi(rect, h)
        val cen = (loc + hic) / 2f
        // This axis' own guides only — merging with an existing guide from the OTHER axis would
        // draw one line where there should be two.
        val thisAxis = out.size
        for (line in lines(h)) {
            // A line matches when the edge or centre it applies to sits on it.
            val edge = line.start && abs(line.position - loc) < ALIGN_EPSILON
            val cnt = line.center && abs(line.position - cen) < ALIGN_EPSILON
            val end = line.end && abs(line.position - hic) < ALIGN_EPSILON
            if (!(edge || cnt || end)) continue
            val p = line.position
            // Collapse by position so coinciding lines report as one guide spanning their union.
            val merge = (thisAxis until out.size).firstOrNull { abs(out[it].position - p) < ALIGN_EPSILON }
            if (merge != null) {
                val g = out[merge]
                // The merged guide spans the union of both extents.
                out[merge] = HudSnapGuide(h, g.position, minOf(g.start, line.spanStart), maxOf(g.end, line.spanEnd))
            } else {
                // A new guide spans both the element and the line it matched.
                out += HudSnapGuide(
                    h, p,
                    min(crossLo(rect, h), line.spanStart),
                    max(crossHi(rect, h), line.spanEnd),
                )
            }
        }
    }

    private fun collectGaps(rect: Rect, h: Boolean, out: MutableList<HudGapMarker>) {
        val cLo = crossLo(rect, h)
        val cHi = crossHi(rect, h)
        // The ALIGN_EPSILON slack lets a neighbour sitting exactly on the element's edge still
        // count.
        val before = nearestBefore(obstacles, h, lo(rect, h) + ALIGN_EPSILON, cLo, cHi)
        val after = nearestAfter(obstacles, h, hi(rect, h) - ALIGN_EPSILON, cLo, cHi)
        // Gaps of HUD_MERGE_TOUCH or less become null, and so do overlaps. Touching neighbours
        // therefore never get a chip.
        val sBefore = before?.let { (lo(rect, h) - hi(it, h)).takeIf { g -> g > HUD_MERGE_TOUCH } }
        val sAfter = after?.let { (lo(it, h) - hi(rect, h)).takeIf { g -> g > HUD_MERGE_TOUCH } }
        // Both neighbour gaps are shown when they are equal to each other.
        val markLo = out.size
        val snapped = sBefore != null && sAfter != null && abs(sBefore - sAfter) < GAP_EPSILON
        var showBefore = snapped
        var showAfter = snapped
        for (gap in gaps(h)) {
            val b = sBefore?.let { abs(gap.size - it) < GAP_EPSILON } ?: false
            val a = sAfter?.let { abs(gap.size - it) < GAP_EPSILON } ?: false
            if (!(b || a)) continue
            if (b) showBefore = true
            if (a) showAfter = true
            // Mark the reference pair whose gap matches.
            out += gapMarker(gap.before, gap.after, h)
        }
        if (showBefore) before?.let { out.add(markLo, gapMarker(it, rect, h)) }
        if (showAfter) after?.let { out.add(markLo, gapMarker(rect, it, h)) }
    }
}
