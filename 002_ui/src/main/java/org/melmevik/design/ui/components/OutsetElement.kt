package org.melmevik.design.ui.components

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Dp

/**
 * Data class equality on by lets Compose skip update when unchanged.
 */
private data class OutsetElement(val by: Dp) : ModifierNodeElement<OutsetNode>() {
    override fun create() = OutsetNode(by)
    override fun update(node: OutsetNode) {
        node.by = by
    }
}
