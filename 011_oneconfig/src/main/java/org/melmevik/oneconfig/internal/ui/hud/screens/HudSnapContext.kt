package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.Rect
import org.melmevik.oneconfig.api.hud.v1.HudSnapEdge
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Snap targets for dragging a HUD over [screen]: alignment lines from the screen and [alignRects],
 * and the gaps between [obstacles], precomputed for both axes.
 */
class HudSnapContext(
    val screen: Rect,
    val obstacles: List<Rect>,
    private val alignRects: List<Rect> = obstacles,
) {
    // alignment lines per axis, built once up front
    private val xLines = buildLines(horizontal = true)
    private val yLines = buildLines(horizontal = false)
    private fun lines(horizontal: Boolean) = if (horizontal) xLines else yLines

    private fun buildLines(horizontal: Boolean): List<HudSnapLine> {
        val sEnd = hi(screen, horizontal)
        // Screen lines span the whole cross axis from 0 to cE, so their guides run across the
        // screen.
        val cE = crossHi(screen, horizontal)
        // Three lines per align rect plus the five screen lines.
        val lines = ArrayList<HudSnapLine>(3 * alignRects.size + 5)

        // screen edges + center and inner-edge padding snaps
        lines += HudSnapLine(0f, spanStart = 0f, spanEnd = cE)
        lines += HudSnapLine(sEnd / 2f, spanStart = 0f, spanEnd = cE)
        lines += HudSnapLine(sEnd, spanStart = 0f, spanEnd = cE)
        // With center and end off, only a rect's start edge can snap to this inset line.
        lines += HudSnapLine(HUD_SNAP_SCREEN_PADDING, spanStart = 0f, spanEnd = cE, center = false, end = false)
        // The mirror of the line above takes only the rect's end edge, e.g. 316 on a 320-wide
        // screen.
        lines += HudSnapLine(sEnd - HUD_SNAP_SCREEN_PADDING, spanStart = 0f, spanEnd = cE, start = false, center = false)

        // the alignable element edges/centers, tagged with their cross span so guides reach them
        for (r in alignRects) {
            // Each line carries the align rect's cross extent, so a guide drawn to it can stretch
            // from the dragged rect to this rect.
            val rs = crossLo(r, horizontal)
            val re = crossHi(r, horizontal)
            lines += HudSnapLine(lo(r, horizontal), spanStart = rs, spanEnd = re)
            lines += HudSnapLine((lo(r, horizontal) + hi(r, horizontal)) / 2f, spanStart = rs, spanEnd = re)
            lines += HudSnapLine(hi(r, horizontal), spanStart = rs, spanEnd = re)
        }
        return lines
    }

    // for each obstacle, the gap to the nearest obstacle after it on this axis that overlaps it across;
    // gaps of HUD_MERGE_TOUCH or less count as touching and are skipped
    private val xGaps = buildGaps(horizontal = true)
    private val yGaps = buildGaps(horizontal = false)
    private fun gaps(horizontal: Boolean) = if (horizontal) xGaps else yGaps

    /**
     * Quadratic in the obstacle count, and built once per context.
     */
    private fun buildGaps(horizontal: Boolean): List<HudGapRef> {
        val out = ArrayList<HudGapRef>()

        for (i in obstacles.indices) {
            val a = obstacles[i]
            val aEnd = hi(a, horizontal)
            var closest: Rect? = null
            var closestStart = Float.POSITIVE_INFINITY
            for (j in obstacles.indices) {
                if (i == j) continue
                val b = obstacles[j]
                // Skip obstacles ending at or before a's end, since they lie behind a or inside it
                // on this axis.
                if (hi(b, horizontal) <= aEnd) continue
                if (!crossOverlaps(b, horizontal, crossLo(a, horizontal), crossHi(a, horizontal))) continue
                // An obstacle overlapping a on this axis starts at aEnd and gives size 0, so as
                // the closest it wins and a then gets no gap at all. E.g. a ends at 100 and b
                // starts at 110, which gives a gap of 10.
                val start = max(lo(b, horizontal), aEnd)
                if (start < closestStart) {
                    closestStart = start
                    closest = b
                }
            }
            closest?.let {
                val size = closestStart - aEnd
                if (size > HUD_MERGE_TOUCH) out += HudGapRef(size, a, it)
            }
        }
        return out
    }

    // the position on this axis within [threshold] of [rawLo] that puts the rect on a line, at a known gap
    // from a neighbour or centred between its neighbours; null if there is none
    private fun snapAxis(
        rawLo: Float, extent: Float, rawCross: Float, crossExtent: Float,
        horizontal: Boolean, threshold: Float,
    ): Float? {
        val crossHi = rawCross + crossExtent
        var bestOffset: Float? = null
        // Starting at threshold with a strict compare rejects candidates exactly threshold away.
        // Ties keep the earlier candidate, so lines win over gap snaps and screen lines win over
        // rect lines.
        var bestDist = threshold
        fun consider(candidate: Float) {
            val d = abs(candidate - rawLo)
            if (d < bestDist) {
                bestDist = d
                bestOffset = candidate
            }
        }

        // generic alignment: the moving rect's edge onto any line (screen or align rects)
        for (line in lines(horizontal)) {
            if (line.start) consider(line.position)
            if (line.center) consider(line.position - extent / 2f)
            if (line.end) consider(line.position - extent)
        }

        // Widening by threshold lets a neighbour the rect already overlaps by up to threshold
        // still count, so the rect can snap back out of it.
        val before = nearestBefore(obstacles, horizontal, rawLo + threshold, rawCross, crossHi)
        val after = nearestAfter(obstacles, horizontal, rawLo + extent - threshold, rawCross, crossHi)

        // keep-out gaps: with a surface at the same height, sitting a clearance either side is a snap
        for (gap in gaps(horizontal)) {
            // A known gap of 10 offers a spot 10 past before's end, and the next line offers one
            // 10 short of after's start.
            before?.let { consider(hi(it, horizontal) + gap.size) }              // a gap to the right/below
            after?.let { consider(lo(it, horizontal) - gap.size - extent) }      // a gap to the left/above
        }
        if (before != null && after != null) {
            // This is the free space left beside the rect. E.g. before ends at 100, after starts
            // at 200 and extent is 60, which gives 40 and places the rect at 120 with 20 on each
            // side. A negative value means the rect doesn't fit.
            val center = lo(after, horizontal) - hi(before, horizontal) - extent
            if (center >= 0f) consider(hi(before, horizontal) + center / 2f)
        }
        // Null means nothing was within threshold.
        return bestOffset
    }

    /**
     * X snapping uses y and height as the cross axis, and snapY swaps them.
     */
    fun snapX(rawX: Float, rawY: Float, width: Float, height: Float, threshold: Float) =
        snapAxis(rawX, width, rawY, height, horizontal = true, threshold)

    fun snapY(rawX: Float, rawY: Float, width: Float, height: Float, threshold: Float) =
        snapAxis(rawY, height, rawX, width, horizontal = false, threshold)

    /** Which of [rect]'s edges sits on a line on [horizontal]'s axis, favouring [prefer] when it does. */
    fun edge(rect: Rect, horizontal: Boolean, prefer: HudSnapEdge): HudSnapEdge {
        val lo = lo(rect, horizontal)
        val hi = hi(rect, horizontal)
        val mid = (lo + hi) / 2f
        var atStart = false
        var atCenter = false
        var atEnd = false
        for (line in lines(horizontal)) {
            val p = line.position
            // Compare with ALIGN_EPSILON rather than equality, because a snapped rect's far edge
            // is found by adding the extent back and can differ by rounding.
            if (line.start && abs(p - lo) < ALIGN_EPSILON) atStart = true
            if (line.center && abs(p - mid) < ALIGN_EPSILON) atCenter = true
            if (line.end && abs(p - hi) < ALIGN_EPSILON) atEnd = true
        }
        // otherwise centre wins over start, then end
        return when {
            // A preferred edge that is not on any line falls through to the fixed order below.
            prefer == HudSnapEdge.Start && atStart -> HudSnapEdge.Start
            prefer == HudSnapEdge.Center && atCenter -> HudSnapEdge.Center
            prefer == HudSnapEdge.End && atEnd -> HudSnapEdge.End
            atCenter -> HudSnapEdge.Center
            atStart -> HudSnapEdge.Start
            atEnd -> HudSnapEdge.End
            else -> HudSnapEdge.None
        }
    }

    /** The drag feedback for [rect] at its current spot: its side gaps, plus the alignment guides and
     *  matching gap markers when [snapping]. */
    fun feedback(rect: Rect, snapping: Boolean): HudSnapResult {
        val sideGaps = hudSideGaps(rect, obstacles, screen)
        // Side gaps are returned even without snapping, while guides and gap markers are returned
        // only with it.
        if (!snapping) return HudSnapResult(emptyList(), emptyList(), sideGaps)
        val guides = ArrayList<HudSnapGuide>()
        collectGuides(rect, horizontal = true, out = guides)
        collectGuides(rect, horizontal = false, out = guides)
        val gaps = ArrayList<HudGapMarker>()
        collectGaps(rect, horizontal = true, out = gaps)
        collectGaps(rect, horizontal = false, out = gaps)
        return HudSnapResult(guides, gaps, sideGaps)
    }

    // markers for the rect's gaps to its neighbours on this axis, shown when they match each other or a
    // known gap, together with the known gaps they match
    private fun collectGaps(rect: Rect, horizontal: Boolean, out: MutableList<HudGapMarker>) {
        val cLo = crossLo(rect, horizontal)
        val cHi = crossHi(rect, horizontal)
        // Edges are moved in by ALIGN_EPSILON so a neighbour that touches exactly, or overlaps by
        // rounding, still counts.
        val before = nearestBefore(obstacles, horizontal, lo(rect, horizontal) + ALIGN_EPSILON, cLo, cHi)
        val after = nearestAfter(obstacles, horizontal, hi(rect, horizontal) - ALIGN_EPSILON, cLo, cHi)
        // Gaps of HUD_MERGE_TOUCH or less read as touching and get no marker.
        val gapBefore = before?.let { lo(rect, horizontal) - hi(it, horizontal) }
            ?.takeIf { it > HUD_MERGE_TOUCH }
        val gapAfter = after?.let { lo(it, horizontal) - hi(rect, horizontal) }
            ?.takeIf { it > HUD_MERGE_TOUCH }
        // The rect's own markers are inserted at this index, ahead of the matched known gaps.
        val start = out.size
        // equal gaps on both sides: show both
        var showBefore = false
        var showAfter = false
        if (gapBefore != null && gapAfter != null && abs(gapBefore - gapAfter) < GAP_EPSILON) {
            showBefore = true
            showAfter = true
        }
        for (ref in gaps(horizontal)) {
            val isBefore = gapBefore != null && abs(ref.size - gapBefore) < GAP_EPSILON
            val isAfter = gapAfter != null && abs(ref.size - gapAfter) < GAP_EPSILON
            if (!isBefore && !isAfter) continue
            if (isBefore) showBefore = true
            if (isAfter) showAfter = true
            out += gapMarker(ref.before, ref.after, horizontal)
        }
        if (showBefore && before != null) out.add(start, gapMarker(before, rect, horizontal))
        // This is inserted at the same index after the before marker, so the after marker ends up
        // first.
        if (showAfter && after != null) out.add(start, gapMarker(rect, after, horizontal))
    }

    // a guide on each axis at every line the rect's edges currently sit on
    private fun collectGuides(rect: Rect, horizontal: Boolean, out: MutableList<HudSnapGuide>) {
        val lo = lo(rect, horizontal)
        val hi = hi(rect, horizontal)
        val center = (lo + hi) / 2f
        val cLo = crossLo(rect, horizontal)
        val cHi = crossHi(rect, horizontal)
        // Merging only looks at guides added for this axis, from firstLine on.
        val firstLine = out.size
        for (line in lines(horizontal)) {
            val p = line.position
            val hit = (line.start && abs(p - lo) < ALIGN_EPSILON) ||
                (line.center && abs(p - center) < ALIGN_EPSILON) ||
                (line.end && abs(p - hi) < ALIGN_EPSILON)
            if (!hit) continue
            // lines at the same position merge into one guide spanning both
            var i = firstLine
            var merged = false
            while (i < out.size) {
                if (abs(out[i].position - p) < ALIGN_EPSILON) {
                    // The existing guide already covers the rect, so only the line's span is
                    // added.
                    out[i] = HudSnapGuide(
                        horizontal, out[i].position,
                        min(out[i].start, line.spanStart), max(out[i].end, line.spanEnd),
                    )
                    merged = true
                    break
                }
                i++
            }
            // otherwise a new guide spanning both the rect and the line
            if (!merged) out += HudSnapGuide(horizontal, p, min(cLo, line.spanStart), max(cHi, line.spanEnd))
        }
    }
}
