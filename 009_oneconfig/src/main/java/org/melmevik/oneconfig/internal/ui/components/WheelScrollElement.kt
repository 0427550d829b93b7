/*
 * Modifier element that builds a WheelScrollNode and, on change, pushes the new state, orientation
 * and contain into the existing node.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.ui.node.ModifierNodeElement

internal data class WheelScrollElement(
    val state: ScrollableState,
    val orientation: Orientation,
    val contain: () -> Boolean,
) : ModifierNodeElement<WheelScrollNode>() {
    override fun create() = WheelScrollNode(state, orientation, contain)

    /**
     * Data-class equality compares the contain lambda by identity, so a fresh lambda instance
     * makes this update run.
     */
    override fun update(node: WheelScrollNode) = node.update(state, orientation, contain)
}
