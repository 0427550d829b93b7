package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Dp

/**
 * The [ModifierNodeElement] that creates an [OutsetNode] and keeps its outset [by] up to date.
 */
private data class OutsetElement(
    val by: Dp,
) : ModifierNodeElement<OutsetNode>() {
    override fun create(): OutsetNode = OutsetNode(by)

    /**
     * Compose reuses the node when only the element changed; data-class equality on by decides
     * when this runs.
     */
    override fun update(node: OutsetNode) {
        node.by = by
    }
}
