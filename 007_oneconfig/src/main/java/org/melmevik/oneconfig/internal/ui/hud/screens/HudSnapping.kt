package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlin.math.max
import kotlin.math.min

// Candidates are axis-independent: X runs over left/right, Y over top/bottom, via the accessor
// functions so the same code serves both axes.

/** Inset of the padded screen-margin snap lines, in GUI pixels. */
internal const val HUD_SNAP_SCREEN_PADDING = 4f

/** Snap grid pitch, in GUI pixels. */
internal const val HUD_GRID_SIZE = 8f

/** Gaps of this size or less count as flush contact and are never an equal-gap reference. */
internal const val HUD_MERGE_TOUCH = 2f

/**
 * ALIGN_EPSILON compares positions. GAP_EPSILON is looser because it compares gap sizes, each of
 * which is a difference of two positions.
 */
internal const val ALIGN_EPSILON = 0.01f
internal const val GAP_EPSILON = 0.05f

internal fun lo(rect: Rect, h: Boolean) = if (h) rect.left else rect.top
internal fun hi(rect: Rect, h: Boolean) = if (h) rect.right else rect.bottom
internal fun crossLo(rect: Rect, h: Boolean) = if (h) rect.top else rect.left
internal fun crossHi(rect: Rect, h: Boolean) = if (h) rect.bottom else rect.right

// Whether [r] overlaps the open interval [lo]..[hi] across the axis.
internal fun crossOverlaps(r: Rect, h: Boolean, lo: Float, hi: Float) = crossLo(r, h) < hi && lo < crossHi(r, h)

/** Nearest obstacle whose far edge is at or before [edge], perpendicular overlap required. */
internal fun nearestBefore(obstacles: List<Rect>, h: Boolean, edge: Float, crossLo: Float, crossHi: Float): Rect? {
    var best: Rect? = null
    for (o in obstacles) {
        // A far edge exactly at edge still counts as before.
        if (hi(o, h) > edge || !crossOverlaps(o, h, crossLo, crossHi)) continue
        // The largest far edge wins, and on a tie the first one stays.
        if (best == null || hi(o, h) > hi(best, h)) best = o
    }
    return best
}

/** Nearest obstacle whose near edge is at or after [edge], perpendicular overlap required. */
internal fun nearestAfter(obstacles: List<Rect>, h: Boolean, edge: Float, crossLo: Float, crossHi: Float): Rect? {
    var best: Rect? = null
    for (o in obstacles) {
        if (lo(o, h) < edge || !crossOverlaps(o, h, crossLo, crossHi)) continue
        // The smallest near edge wins, and on a tie the first one stays.
        if (best == null || lo(o, h) < lo(best, h)) best = o
    }
    return best
}

/** The chip points between two facing rects, at the midpoint of their shared cross-extent. */
internal fun gapMarker(before: Rect, after: Rect, h: Boolean): HudGapMarker {
    // The chip sits at the middle of the overlap of the two cross extents. For spans 10..50 and
    // 30..80 that is 40.
    val mid = (max(crossLo(before, h), crossLo(after, h)) + min(crossHi(before, h), crossHi(after, h))) / 2f
    val a = hi(before, h)
    val b = lo(after, h)
    return if (h) {
        // The chip length is the signed distance from before's far edge to after's near edge.
        HudGapMarker(Offset(a, mid), Offset(b, mid), b - a)
    } else {
        HudGapMarker(Offset(mid, a), Offset(mid, b), b - a)
    }
}
