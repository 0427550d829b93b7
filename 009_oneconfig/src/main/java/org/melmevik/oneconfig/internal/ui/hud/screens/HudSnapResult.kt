package org.melmevik.oneconfig.internal.ui.hud.screens

/**
 * Everything the preview canvas should render for one snap pass: alignment guides and
 * equal-gap [gaps] when snapping is enabled, plus [sideGaps], a measurement of the live
 * card's distances, which is returned snap on or off.
 */
internal class HudSnapResult(
  val guides: List<HudSnapGuide>,
  val gaps: List<HudGapMarker>,
  val sideGaps: List<HudMeasureLine>,
) {
  companion object {
    /**
     * This is a shared empty result for when there is nothing to draw.
     */
    val NONE = HudSnapResult(emptyList(), emptyList(), emptyList())
  }
}
