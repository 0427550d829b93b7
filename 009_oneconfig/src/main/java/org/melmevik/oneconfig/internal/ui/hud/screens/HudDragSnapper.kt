package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Tracks the other rects on screen for one drag: it caches them, and per drag step it resolves axis snaps (dragged
 * or grabbed edge) and reports the live alignment guides and side gaps to paint.
 */
internal class HudDragSnapper {

    private var context: HudSnapContext? = null
    private var startRect: Rect? = null
    /** The single element under the cursor (distinct from [startRect] when multi-selecting), for its side-gap lines. */
    private var grabbedRect: Rect? = null

    /** The alignment guide to paint this frame; updated by [move], cleared by [end]. */
    var result: HudSnapResult by mutableStateOf(HudSnapResult.NONE)
        private set

    /** Bounding box of a multi-selection, or of the single rect when there is only one. */
    private fun union(rects: List<Rect>): Rect? =
        rects.reduceOrNull { a, b ->
            Rect(minOf(a.left, b.left), minOf(a.top, b.top), maxOf(a.right, b.right), maxOf(a.bottom, b.bottom))
        }

    /** True iff this snapper was already begun for exactly this drag. */
    fun startsWith(dragged: List<Rect>): Boolean = context != null && union(dragged) == startRect

    /** Starts a drag with [dragged] — one rect for a single element, or several treated as one rigid group — and [others]. */
    fun begin(dragged: List<Rect>, grabbed: Rect?, others: List<Rect>, screenWidth: Float, screenHeight: Float) {
        val group = union(dragged)
        startRect = group
        // A single selection's grabbed rect equals the group, so it is dropped here to avoid
        // snapping and painting the same rect twice.
        grabbedRect = grabbed?.takeIf { group != null && it != group }
        context = HudSnapContext(Rect(0f, 0f, screenWidth, screenHeight), others)
        result = HudSnapResult.NONE
    }

    /** (Re-)snaps for the current step: resolves per-axis snaps and publishes the guides and side gaps to paint. */
    fun move(rawDx: Float, rawDy: Float, threshold: Float, snapping: Boolean, gridEnabled: Boolean): Offset {
        val ctx = context
        val start = startRect
        // If no drag has begun, the raw delta passes through unchanged.
        if (ctx == null || start == null) return Offset(rawDx, rawDy)

        if (!snapping) {
            // With snapping off, guides are still published for the raw position, but gaps are
            // hidden.
            result = ctx.feedback(start.translate(rawDx, rawDy), showGaps = false)
            return Offset(rawDx, rawDy)
        }

        val grabbed = grabbedRect
        val dx = snapDelta(rawDx, h = true, gridEnabled, start, grabbed) { r, corner ->
            ctx.snapX(corner, r.top + rawDy, r.right - r.left, r.bottom - r.top, threshold)
        }
        val dy = snapDelta(rawDy, h = false, gridEnabled, start, grabbed) { r, corner ->
            ctx.snapY(r.left + rawDx, corner, r.right - r.left, r.bottom - r.top, threshold)
        }

        val group = start.translate(dx, dy)
        val feedback = ctx.feedback(group, showGaps = true)
        result = if (grabbed == null) feedback else {
            val own = ctx.feedback(grabbed.translate(dx, dy), showGaps = true)
            // Side gaps come only from the group, so the grabbed rect adds guides and gaps but no
            // side gaps.
            HudSnapResult(feedback.guides + own.guides, feedback.gaps + own.gaps, feedback.sideGaps)
        }
        return Offset(dx, dy)
    }

    /**
     * Snap delta for one axis: the dragged (or grabbed) edge to the nearest neighbor line. Snap beats grid; the grab
     * offset cancels in the delta.
     */
    private inline fun snapDelta(
        rawDelta: Float,
        h: Boolean,
        gridEnabled: Boolean,
        group: Rect,
        grabbed: Rect?,
        snapAxis: (Rect, Float) -> Float?,
    ): Float {
        var best: Float? = null
        var bestDist = Float.POSITIVE_INFINITY
        for (r in listOfNotNull(group, grabbed)) {
            val corner = r.lo(h) + rawDelta
            val snapped = snapAxis(r, corner) ?: continue
            val d = abs(snapped - corner)
            // Keeps the closest snap across the group and the grabbed rect. It is stored relative
            // to that rect's own corner, so the same delta moves both rects.
            if (d < bestDist) { bestDist = d; best = snapped - r.lo(h) }
        }
        best?.let { return it }
        val origin = group.lo(h)
        // The grid applies only when no neighbor snapped. It rounds the moved corner to a multiple
        // of 8: origin 13 and raw 10 give 23/8 = 2.875, which rounds to 3, so the delta is 24 - 13
        // = 11.
        return if (gridEnabled) (((origin + rawDelta) / 8f).roundToInt() * 8f - origin) else rawDelta
    }

    /** Releases the drag state. */
    fun end() {
        context = null
        startRect = null
        grabbedRect = null
        result = HudSnapResult.NONE
    }
}
