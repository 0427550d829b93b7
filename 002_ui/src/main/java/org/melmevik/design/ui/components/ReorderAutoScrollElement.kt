/*
 * Builds a `ReorderAutoScrollNode` for a `GridReorderState`. When the element changes, the
 * existing node is rebound to the new state.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.node.ModifierNodeElement

internal data class ReorderAutoScrollElement(
    val state: GridReorderState,
) : ModifierNodeElement<ReorderAutoScrollNode>() {
    override fun create() = ReorderAutoScrollNode(state)
    override fun update(node: ReorderAutoScrollNode) = node.rebind(state)
}
