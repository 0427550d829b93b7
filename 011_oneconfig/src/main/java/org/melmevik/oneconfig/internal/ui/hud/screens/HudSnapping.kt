package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import org.melmevik.oneconfig.api.hud.v1.HudAnchor
import org.melmevik.oneconfig.api.hud.v1.HudSnapEdge
import kotlin.math.max
import kotlin.math.min

/** Inset from the screen edges that is also a snap line. */
const val HUD_SNAP_SCREEN_PADDING = 4f

const val HUD_GRID_SIZE = 8f

/** Gaps of this many pixels or less count as touching. */
const val HUD_MERGE_TOUCH = 2f

/** Tolerance within which an edge counts as sitting on a line. */
internal const val ALIGN_EPSILON = 0.01f

/** Two gaps within this many pixels are considered the same size. */
internal const val GAP_EPSILON = 0.05f

/** The horizontal edge [this][HudAnchor] keeps fixed against the screen. */
val HudAnchor.edgeX: HudSnapEdge
    get() = when (this) {
        // Auto fixes no horizontal edge.
        HudAnchor.Auto -> HudSnapEdge.None
        HudAnchor.TopLeft, HudAnchor.Left, HudAnchor.BottomLeft -> HudSnapEdge.Start
        HudAnchor.Top, HudAnchor.Center, HudAnchor.Bottom -> HudSnapEdge.Center
        HudAnchor.TopRight, HudAnchor.Right, HudAnchor.BottomRight -> HudSnapEdge.End
    }

/** The vertical edge [this][HudAnchor] keeps fixed against the screen. */
val HudAnchor.edgeY: HudSnapEdge
    get() = when (this) {
        HudAnchor.Auto -> HudSnapEdge.None
        HudAnchor.TopLeft, HudAnchor.Top, HudAnchor.TopRight -> HudSnapEdge.Start
        HudAnchor.Left, HudAnchor.Center, HudAnchor.Right -> HudSnapEdge.Center
        HudAnchor.BottomLeft, HudAnchor.Bottom, HudAnchor.BottomRight -> HudSnapEdge.End
    }

// Axis-relative helpers so X/Y snapping shares one code path.
internal fun lo(rect: Rect, h: Boolean) = if (h) rect.left else rect.top
internal fun hi(rect: Rect, h: Boolean) = if (h) rect.right else rect.bottom
internal fun crossLo(rect: Rect, h: Boolean) = if (h) rect.top else rect.left
internal fun crossHi(rect: Rect, h: Boolean) = if (h) rect.bottom else rect.right

/** Whether [r]'s cross extent overlaps the range [lo]..[hi] on the cross axis (touching doesn't count). */
internal fun crossOverlaps(r: Rect, h: Boolean, lo: Float, hi: Float) =
    crossLo(r, h) < hi && lo < crossHi(r, h)

/** The overlapping surface adjacent behind an edge at [edge], on [h]'s axis (highest end). */
internal fun nearestBefore(obstacles: List<Rect>, h: Boolean, edge: Float, crossLo: Float, crossHi: Float): Rect? {
    var best: Rect? = null
    for (o in obstacles) {
        // Only obstacles ending at or before edge count, and on equal ends the earlier one in the
        // list is kept.
        if (hi(o, h) > edge) continue
        if (!crossOverlaps(o, h, crossLo, crossHi)) continue
        if (best == null || hi(o, h) > hi(best, h)) best = o
    }
    return best
}

/** The overlapping surface adjacent ahead of an edge at [edge], on [h]'s axis (lowest start). */
internal fun nearestAfter(obstacles: List<Rect>, h: Boolean, edge: Float, crossLo: Float, crossHi: Float): Rect? {
    var best: Rect? = null
    for (o in obstacles) {
        // Only obstacles starting at or after edge count, and on equal starts the earlier one in
        // the list is kept.
        if (lo(o, h) < edge) continue
        if (!crossOverlaps(o, h, crossLo, crossHi)) continue
        if (best == null || lo(o, h) < lo(best, h)) best = o
    }
    return best
}

/** A gap marker from [before]'s far edge to [after]'s near edge on [h]'s axis, centred on the overlap
 *  of their cross extents. */
internal fun gapMarker(before: Rect, after: Rect, h: Boolean): HudGapMarker {
    // Midpoint of the cross overlap, e.g. 0..20 and 10..40 give 15. Without an overlap it falls
    // between the two extents.
    val cross = (max(crossLo(before, h), crossLo(after, h)) +
        min(crossHi(before, h), crossHi(after, h))) / 2f
    // The marker length is a1 - a0, which is negative when after starts before before ends.
    val a0 = hi(before, h)
    val a1 = lo(after, h)
    return if (h) {
        HudGapMarker(Offset(a0, cross), Offset(a1, cross), a1 - a0)
    } else {
        HudGapMarker(Offset(cross, a0), Offset(cross, a1), a1 - a0)
    }
}
