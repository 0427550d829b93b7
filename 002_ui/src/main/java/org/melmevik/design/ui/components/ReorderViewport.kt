/*
 * Describes a scrollable container to reordering: scroll axis, visible range, first item position,
 * slot geometry and scrolling.
 */
package org.melmevik.design.ui.components

interface ReorderViewport {
    val vertical: Boolean
    val viewportStart: Int
    val viewportEnd: Int
    val totalCount: Int
    val firstIndex: Int
    val firstOffset: Int
    fun slots(crossPadding: Float): List<ReorderSlot>
    fun keepScroll(index: Int, offset: Int)
    fun scrollBy(delta: Float)
}
