package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import org.melmevik.oneconfig.api.hud.v1.HudAnchor
import org.melmevik.oneconfig.api.hud.v1.HudSnapEdge

/** Gap between a dragged HUD and the screen edge it snaps to. */
internal const val HUD_SNAP_SCREEN_PADDING = 4f
// Grid spacing used for snapping.
internal const val HUD_GRID_SIZE = 8f

/**
 * How close (in pixels) a dragged edge must be to another HUD for them to be drawn
 * merged (they share their border) rather than a grid-width gap apart.
 */
internal const val HUD_MERGE_TOUCH = 2f

private const val ALIGN_EPSILON = 0.01f

// How close two measured gaps must be to count as the same grid spacing. Looser
// than ALIGN_EPSILON.
private const val GAP_EPSILON = 0.05f

/** Which point of a HUD a [HudAnchor] pins along the horizontal axis. */
internal val HudAnchor.edgeX: HudSnapEdge
    get() = when (this) {
        // Auto pins no point on either axis, so it offers no snap edge.
        HudAnchor.Auto -> HudSnapEdge.None
        HudAnchor.TopLeft, HudAnchor.Left, HudAnchor.BottomLeft -> HudSnapEdge.Start
        HudAnchor.Top, HudAnchor.Center, HudAnchor.Bottom -> HudSnapEdge.Center
        HudAnchor.TopRight, HudAnchor.Right, HudAnchor.BottomRight -> HudSnapEdge.End
    }

/** Which point of a HUD a [HudAnchor] pins along the vertical axis. */
internal val HudAnchor.edgeY: HudSnapEdge
    get() = when (this) {
        HudAnchor.Auto -> HudSnapEdge.None
        HudAnchor.TopLeft, HudAnchor.Top, HudAnchor.TopRight -> HudSnapEdge.Start
        HudAnchor.Left, HudAnchor.Center, HudAnchor.Right -> HudSnapEdge.Center
        HudAnchor.BottomLeft, HudAnchor.Bottom, HudAnchor.BottomRight -> HudSnapEdge.End
    }

// Accessors that let the same code work for both the horizontal and the vertical
// axis (picked by a Boolean). "Main" is along the sweep and "cross" is
// perpendicular to it.
private fun Rect.lo(h: Boolean): Float = if (h) left else top
private fun Rect.hi(h: Boolean): Float = if (h) right else bottom
private fun Rect.crossLo(h: Boolean): Float = if (h) top else left
private fun Rect.crossHi(h: Boolean): Float = if (h) bottom else right

/**
 * The comparisons are strict, so rects that only touch count as apart. For example, r spanning
 * 0..10 against lo=10 gives false.
 */
private fun crossOverlaps(r: Rect, h: Boolean, lo: Float, hi: Float): Boolean =
    r.crossLo(h) < hi && lo < r.crossHi(h)

// The adjacent rect before [edge], ie. the one whose far edge is nearest
// below it. Null when nothing sits in front.
private fun nearestBefore(
    obstacles: List<Rect>,
    h: Boolean,
    edge: Float,
    crossLo: Float,
    crossHi: Float,
): Rect? {
    var best: Rect? = null
    for (o in obstacles) {
        // A rect whose far edge equals [edge] is kept, so a touching neighbour counts as before,
        // with a gap of 0.
        if (o.hi(h) > edge) continue // rect reaches past the edge
        if (!crossOverlaps(o, h, crossLo, crossHi)) continue // no cross overlap
        // On equal far edges the first rect in list order wins.
        if (best == null || o.hi(h) > best.hi(h)) best = o // nearest before
    }
    return best
}

// The adjacent rect after [edge], ie. the one whose near edge is nearest
// above it. Null when nothing sits after it.
private fun nearestAfter(
    obstacles: List<Rect>,
    h: Boolean,
    edge: Float,
    crossLo: Float,
    crossHi: Float,
): Rect? {
    var best: Rect? = null
    for (o in obstacles) {
        // A rect whose near edge equals [edge] is kept, so touching neighbours count here too.
        if (o.lo(h) < edge) continue // rect starts before the edge
        if (!crossOverlaps(o, h, crossLo, crossHi)) continue // no cross overlap
        if (best == null || o.lo(h) < best.lo(h)) best = o // nearest after
    }
    return best
}

// Builds a spacing marker for the gap between [before] and [after]. Its cross position
// is the midpoint of their cross-axis overlap.
private fun gapMarker(before: Rect, after: Rect, h: Boolean): HudGapMarker {
    // If before spans 0..20 and after spans 10..40 across, the overlap is 10..20 and cross is 15.
    // Rects without cross overlap put cross outside both.
    val cross = (maxOf(before.crossLo(h), after.crossLo(h)) + minOf(before.crossHi(h), after.crossHi(h))) / 2f
    val from = before.hi(h)
    val to = after.lo(h)
    return if (h) {
        // The gap length is to - from. With from=30 and to=38 that is 8, one grid step.
        HudGapMarker(Offset(from, cross), Offset(to, cross), to - from)
    } else {
        HudGapMarker(Offset(cross, from), Offset(cross, to), to - from)
    }
}
