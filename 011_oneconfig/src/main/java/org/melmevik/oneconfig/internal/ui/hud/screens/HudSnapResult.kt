package org.melmevik.oneconfig.internal.ui.hud.screens

/** What to draw while dragging a HUD: alignment guides, matched gap markers and side-gap readouts. */
class HudSnapResult(
    val guides: List<HudSnapGuide>,
    val gaps: List<HudGapMarker>,
    val sideGaps: List<HudMeasureLine>,
) {
    companion object {
        /**
         * Shared empty result for when there is nothing to draw.
         */
        val NONE = HudSnapResult(emptyList(), emptyList(), emptyList())
    }
}
