package org.melmevik.design.ui.internal.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.ui.node.ModifierNodeElement

/**
 * Data class equality decides whether Compose calls update; a new contain lambda each
 * recomposition counts as a change.
 */
private data class WheelScrollElement(
    val state: ScrollableState,
    val orientation: Orientation,
    val contain: () -> Boolean,
) : ModifierNodeElement<WheelScrollNode>() {
    override fun create(): WheelScrollNode = WheelScrollNode(state, orientation, contain)
    /**
     * The existing node is updated in place rather than recreated.
     */
    override fun update(node: WheelScrollNode) = node.update(state, orientation, contain)
}
