/*
 * Carries state, key, index and enabled for a `ReorderItemNode`. Creation passes all four, and
 * when the element changes, update passes all four to the existing node.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.node.ModifierNodeElement

internal data class ReorderItemElement(
    val state: GridReorderState,
    val key: Any,
    val index: Int,
    val enabled: Boolean,
) : ModifierNodeElement<ReorderItemNode>() {
    override fun create() = ReorderItemNode(state, key, index, enabled)
    override fun update(node: ReorderItemNode) = node.update(state, key, index, enabled)
}
