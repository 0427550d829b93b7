package org.melmevik.oneconfig.api.ui.v1.components

/**
 * Uniform access to the geometry/scroll of a lazy viewport, so [GridReorderList] can drive both its
 * auto-scroll math and its item lookup.
 *
 * Offsets are main-axis pixels. Slots are returned in the container's own coordinate space.
 */
internal interface ReorderViewport {
    val vertical: Boolean
    /**
     * Pixel bounds along the main axis, which is vertical when [vertical] is true.
     */
    val viewportStart: Int
    val viewportEnd: Int
    val totalCount: Int
    /**
     * The first index and its main-axis pixel offset, in the same units as the viewport bounds.
     */
    val firstIndex: Int
    val firstOffset: Int

    /** Snapshot of realized slots; [crossPadding] widens the cross-axis bounds for phantom hit-testing. */
    fun slots(crossPadding: Float): List<ReorderSlot>

    /** Keeps the viewport anchored to the item at [index]+[offset] after a move. */
    fun keepScroll(index: Int, offset: Int)

    /** Scrolls by [delta] px. */
    fun scrollBy(delta: Float)
}
