package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.Rect
import kotlin.math.abs

/**
 * The preview-board context snapping needs.
 *
 * @param obstacles visible HUD cards' rects in preview coordinates, excluding the snapped card.
 * @param screen the preview board.
 */
internal class HudSnapContext(val screen: Rect, val obstacles: List<Rect>) {

  // The derived candidate sets below depend only on the constructor arguments, so they are
  // computed once per context.
  private val xLines = buildLines(horizontal = true)
  private val yLines = buildLines(horizontal = false)
  private val rowGaps = buildGaps(horizontal = true)
  private val columnGaps = buildGaps(horizontal = false)

  private fun lines(horizontal: Boolean) = if (horizontal) xLines else yLines

  private fun gaps(horizontal: Boolean) = if (horizontal) rowGaps else columnGaps

  /** Line positions for axis alignment: the board edges and centre, and every card's edges and
   *  centre. [HudSnapLine.spanStart]/[HudSnapLine.spanEnd] are the run the guide draws across. */
  private fun buildLines(horizontal: Boolean): List<HudSnapLine> {
    // Board lines run from 0 to the board's far edge, so [screen] is taken to start at 0 on both
    // axes.
    val extent = hi(screen, horizontal)
    val span = crossHi(screen, horizontal)
    val lines = ArrayList<HudSnapLine>(5 + obstacles.size * 3)
    lines.add(HudSnapLine(0f, 0f, span, start = true, center = true, end = true))
    lines.add(HudSnapLine(extent / 2f, 0f, span, start = true, center = true, end = true))
    lines.add(HudSnapLine(extent, 0f, span, start = true, center = true, end = true))
    // Padding lines offer one alignment each: on a board 200 wide, a card's left edge can snap to
    // 4 and its right edge to 196.
    lines.add(HudSnapLine(HUD_SNAP_SCREEN_PADDING, 0f, span, start = true, center = false, end = false))
    lines.add(HudSnapLine(extent - HUD_SNAP_SCREEN_PADDING, 0f, span, start = false, center = false, end = true))
    for (r in obstacles) {
      val a = crossLo(r, horizontal)
      val b = crossHi(r, horizontal)
      lines.add(HudSnapLine(lo(r, horizontal), a, b, start = true, center = true, end = true))
      lines.add(HudSnapLine((lo(r, horizontal) + hi(r, horizontal)) / 2f, a, b, start = true, center = true, end = true))
      lines.add(HudSnapLine(hi(r, horizontal), a, b, start = true, center = true, end = true))
    }
    return lines
  }

  /** For each obstacle, the nearest obstacle after it on [horizontal]'s axis whose cross span
   *  overlaps it, and the clear distance between the two (row gaps carry the left/right
   *  distances, column gaps the top/bottom ones). Gaps that are too small are skipped. */
  private fun buildGaps(horizontal: Boolean): List<HudGapRef> {
    val gaps = ArrayList<HudGapRef>()
    for (i in obstacles.indices) {
      val a = obstacles[i]
      val edge = hi(a, horizontal)
      var best: Rect? = null
      var bestStart = Float.POSITIVE_INFINITY
      for (j in obstacles.indices) {
        if (i == j) continue
        val b = obstacles[j]
        if (hi(b, horizontal) <= edge ||
            !crossOverlaps(b, horizontal, crossLo(a, horizontal), crossHi(a, horizontal))) continue
        // If b already overlaps a on this axis, start clamps to a's far edge, giving a zero gap
        // that the epsilon check below drops.
        val start = maxOf(lo(b, horizontal), edge)
        if (start < bestStart) { bestStart = start; best = b }
      }
      val other = best ?: continue
      // For example, if a spans 10..30 and b spans 50..80, the gap is 20.
      val size = bestStart - edge
      if (size > GAP_EPSILON) gaps.add(HudGapRef(size, a, other))
    }
    return gaps
  }

  /**
   * Snaps one axis. Every candidate (line alignments, matching gaps next to the facing cards and
   * centring between them) competes on distance; the closest one within [threshold] wins, and
   * on a tie the earlier candidate is kept.
   *
   * @param rawPos the card's unsnapped position on this axis.
   * @param size the card's extent on this axis.
   * @param crossLo / [crossHi] the card's extent on the perpendicular axis (used to find only
   * obstacles that actually face the card along this axis).
   * @return the snapped position, or null if no candidate is within [threshold].
   */
  private fun snapAxis(
    rawPos: Float,
    size: Float,
    crossLo: Float,
    crossHi: Float,
    horizontal: Boolean,
    threshold: Float,
  ): Float? {
    var best: Float? = null
    // Starting at threshold with a strict comparison means a candidate exactly threshold away
    // never snaps, and on a tie the first one considered is kept.
    var bestDist = threshold
    fun consider(snapped: Float) {
      val d = abs(snapped - rawPos)
      if (d < bestDist) { bestDist = d; best = snapped }
    }
    for (line in lines(horizontal)) {
      if (line.start) consider(line.position)
      // Centre and end alignments move the left/top edge back by half or all of the card's extent.
      if (line.center) consider(line.position - size / 2f)
      if (line.end) consider(line.position - size)
    }

    // The search limits reach threshold into the card, so an obstacle the card slightly overlaps
    // can still be snapped against.
    val before = nearestBefore(obstacles, horizontal, rawPos + threshold, crossLo, crossHi)
    val after = nearestAfter(obstacles, horizontal, rawPos + size - threshold, crossLo, crossHi)
    for (gap in gaps(horizontal)) {
      // This repeats an existing gap: with before ending at 100 and a gap of 20, the card starts
      // at 120.
      if (before != null) consider(hi(before, horizontal) + gap.size)
      if (after != null) consider(lo(after, horizontal) - gap.size - size)
    }
    if (before != null && after != null) {
      val free = lo(after, horizontal) - hi(before, horizontal) - size
      // This centres the card between the two: before ends at 100, after starts at 200, size 60
      // gives free 40 and start 120. It is skipped when the card does not fit.
      if (free >= 0f) consider(hi(before, horizontal) + free / 2f)
    }
    return best
  }

  /** Snaps the x-axis. Returns a snapped left-edge value, or null if nothing is close enough
   *  to snap against. */
  fun snapX(rawX: Float, rawY: Float, width: Float, height: Float, threshold: Float): Float? =
    snapAxis(rawX, width, rawY, rawY + height, horizontal = true, threshold = threshold)

  /** Snaps the y-axis. Returns a snapped top-edge value, or null if nothing is close enough
   *  to snap against. */
  fun snapY(rawX: Float, rawY: Float, width: Float, height: Float, threshold: Float): Float? =
    snapAxis(rawY, height, rawX, rawX + width, horizontal = false, threshold = threshold)

  /** Turns the final, already-snapped card rect into the guide/marker lines to render.
   *  Every claim is verified against [rect]'s actual position (≈0.01px tolerance)
   *  rather than just knowing which candidate won, so the lines can never show a false
   *  alignment or a wrong-distance measurement. [snapping] only controls whether the
   *  alignment guides and gap markers are produced — the side-gap measurement lines are
   *  always returned. */
  fun feedback(rect: Rect, snapping: Boolean): HudSnapResult {
    val sideGaps = hudSideGaps(rect, obstacles, screen)
    if (!snapping) return HudSnapResult(emptyList(), emptyList(), sideGaps)

    val guides = mutableListOf<HudSnapGuide>()
    collectGuides(rect, horizontal = true, guides)
    collectGuides(rect, horizontal = false, guides)

    val markers = mutableListOf<HudGapMarker>()
    collectGaps(rect, horizontal = true, markers)
    collectGaps(rect, horizontal = false, markers)

    return HudSnapResult(guides, markers, sideGaps)
  }

  /** Adds guide lines for every alignment the card's final position actually matches on one
   *  axis (its start edge, centre, or end edge), merging any that share the same
   *  line position into one longer span. [horizontal] = true collects the axis-x (vertical)
   *  guides; false collects the axis-y (horizontal) guides. */
  private fun collectGuides(
    rect: Rect,
    horizontal: Boolean,
    out: MutableList<HudSnapGuide>,
  ) {
    val l = lo(rect, horizontal)
    val h = hi(rect, horizontal)
    val mid = (l + h) / 2f
    // Only guides added for this axis are merge candidates.
    val startIndex = out.size

    fun addGuide(position: Float, spanLo: Float, spanHi: Float) {
      for (i in startIndex until out.size) {
        val existing = out[i]
        // A match within ALIGN_EPSILON merges into the existing guide, which keeps its position
        // and widens its span.
        if (abs(existing.position - position) < ALIGN_EPSILON) {
          out[i] = HudSnapGuide(
            vertical = horizontal,
            position = existing.position,
            start = minOf(existing.start, spanLo),
            end = maxOf(existing.end, spanHi),
          )
          return
        }
      }
      // No guide at this position yet: start one spanning both the card and the line.
      out.add(
        HudSnapGuide(
          vertical = horizontal,
          position = position,
          start = minOf(crossLo(rect, horizontal), spanLo),
          end = maxOf(crossHi(rect, horizontal), spanHi),
        ),
      )
    }

    for (line in lines(horizontal)) {
      val pos = line.position
      val matches = (line.start && abs(pos - l) < ALIGN_EPSILON)
        || (line.center && abs(pos - mid) < ALIGN_EPSILON)
        || (line.end && abs(pos - h) < ALIGN_EPSILON)
      if (matches) addGuide(pos, line.spanStart, line.spanEnd)
    }
  }

  private fun collectGaps(
    rect: Rect,
    horizontal: Boolean,
    out: MutableList<HudGapMarker>,
  ) {
    val crossLo = crossLo(rect, horizontal)
    val crossHi = crossHi(rect, horizontal)
    // The small allowance lets an obstacle ending exactly at the card's edge count. Touching or
    // overlapping neighbours then give gaps of at most GAP_EPSILON and are dropped.
    val before = nearestBefore(obstacles, horizontal, lo(rect, horizontal) + ALIGN_EPSILON, crossLo, crossHi)
      ?.let { (lo(rect, horizontal) - hi(it, horizontal)).takeIf { gap -> gap > GAP_EPSILON } }
    val after = nearestAfter(obstacles, horizontal, hi(rect, horizontal) - ALIGN_EPSILON, crossLo, crossHi)
      ?.let { (lo(it, horizontal) - hi(rect, horizontal)).takeIf { gap -> gap > GAP_EPSILON } }

    val section = out.size
    var showBefore = false
    var showAfter = false
    // A card centred between its neighbours shows both distances even when no stored gap matches.
    if (before != null && after != null && abs(before - after) < GAP_EPSILON) {
      showBefore = true
      showAfter = true
    }
    // Every stored gap equal to one of the card's distances gets its own marker between its pair.
    for (gap in gaps(horizontal)) {
      val beforeClaim = before?.let { abs(gap.size - it) < GAP_EPSILON } == true
      val afterClaim = after?.let { abs(gap.size - it) < GAP_EPSILON } == true
      if (!beforeClaim && !afterClaim) continue
      showBefore = showBefore || beforeClaim
      showAfter = showAfter || afterClaim
      out.add(gapMarker(gap.before, gap.after, horizontal))
    }
    // The card's own markers are inserted at this axis's start, ahead of the matched gap markers.
    // The after marker is inserted last, so it ends up first.
    if (showBefore) before?.let {
      // This repeats the lookup that made before non-null, so the non-null assertion holds.
      out.add(section, gapMarker(nearestBefore(obstacles, horizontal, lo(rect, horizontal) + ALIGN_EPSILON, crossLo, crossHi)!!, rect, horizontal))
    }
    if (showAfter) after?.let {
      out.add(section, gapMarker(rect, nearestAfter(obstacles, horizontal, hi(rect, horizontal) - ALIGN_EPSILON, crossLo, crossHi)!!, horizontal))
    }
  }
}
