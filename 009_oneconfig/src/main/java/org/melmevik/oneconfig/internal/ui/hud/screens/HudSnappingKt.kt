@file:JvmName("HudSnappingKt")

package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * Snapping maths for the preview board.
 *
 * Both axes share one code path through a `horizontal` flag (true = the x-axis, false = the
 * y-axis). The four tiny `lo`/`hi`/`crossLo`/`crossHi` accessors below map that flag onto
 * Rect's concrete fields, so every formula is otherwise written once and called for each axis.
 */

internal const val HUD_SNAP_SCREEN_PADDING = 4f
internal const val HUD_GRID_SIZE = 8f
/**
 * This is the position tolerance for alignment checks; gap sizes use the looser GAP_EPSILON below.
 */
internal const val ALIGN_EPSILON = 0.01f
internal const val GAP_EPSILON = 0.05f

/** Extent on the axis: horizontal=true → the rect's left/right fields; false
 *  → its top/bottom fields. The cross accessors give the perpendicular extent. */
internal fun lo(rect: Rect, horizontal: Boolean): Float = if (horizontal) rect.left else rect.top
internal fun hi(rect: Rect, horizontal: Boolean): Float = if (horizontal) rect.right else rect.bottom
internal fun crossLo(rect: Rect, horizontal: Boolean): Float = if (horizontal) rect.top else rect.left
internal fun crossHi(rect: Rect, horizontal: Boolean): Float = if (horizontal) rect.bottom else rect.right

/** True when [r]'s perpendicular-axis span ([crossLo]..[crossHi]) overlaps the range
 *  `(rawCrossLo, rawCrossHi)`; merely touching does not count as overlap. */
internal fun crossOverlaps(r: Rect, horizontal: Boolean, rawCrossLo: Float, rawCrossHi: Float): Boolean =
  crossLo(r, horizontal) < rawCrossHi && rawCrossLo < crossHi(r, horizontal)

/** The obstacle whose far edge is closest at or before [rawCardHi], among obstacles whose
 *  perpendicular-axis span overlaps the given one. */
internal fun nearestBefore(
  obstacles: List<Rect>,
  horizontal: Boolean,
  rawCardHi: Float,
  rawCrossLo: Float,
  rawCrossHi: Float,
): Rect? {
  var best: Rect? = null
  for (r in obstacles) {
    // Obstacles ending past the limit are skipped. Of the rest, the one ending latest wins, and
    // the first is kept on a tie.
    if (hi(r, horizontal) > rawCardHi) continue
    if (!crossOverlaps(r, horizontal, rawCrossLo, rawCrossHi)) continue
    if (best == null || hi(r, horizontal) > hi(best, horizontal)) best = r
  }
  return best
}

/** The mirror of [nearestBefore]: the obstacle whose near edge is closest at or after
 *  [rawCardLo]. */
internal fun nearestAfter(
  obstacles: List<Rect>,
  horizontal: Boolean,
  rawCardLo: Float,
  rawCrossLo: Float,
  rawCrossHi: Float,
): Rect? {
  var best: Rect? = null
  for (r in obstacles) {
    // As a mirror of nearestBefore, obstacles starting before the limit are skipped and the
    // earliest start wins.
    if (lo(r, horizontal) < rawCardLo) continue
    if (!crossOverlaps(r, horizontal, rawCrossLo, rawCrossHi)) continue
    if (best == null || lo(r, horizontal) < lo(best, horizontal)) best = r
  }
  return best
}

/** Builds a [HudGapMarker] spanning the gap between [before] (the earlier edge) and [after]
 *  (the later edge) along the line-facing axis, at the cross-axis midpoint of the overlap
 *  between the two. */
internal fun gapMarker(before: Rect, after: Rect, horizontal: Boolean): HudGapMarker {
  // This is the midpoint of the cross-axis overlap: spans 0..40 and 20..60 give 30.
  val cross = (maxOf(crossLo(before, horizontal), crossLo(after, horizontal)) +
    minOf(crossHi(before, horizontal), crossHi(after, horizontal))) / 2f
  val gapStart = hi(before, horizontal)
  val gapEnd = lo(after, horizontal)
  // Offsets are (x, y), so the axis coordinate goes in x for the x-axis and in y otherwise.
  return if (horizontal) {
    HudGapMarker(
      start = Offset(gapStart, cross),
      end = Offset(gapEnd, cross),
      size = gapEnd - gapStart,
    )
  } else {
    HudGapMarker(
      start = Offset(cross, gapStart),
      end = Offset(cross, gapEnd),
      size = gapEnd - gapStart,
    )
  }
}
