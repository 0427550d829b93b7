package org.melmevik.design.ui.components

import androidx.compose.ui.node.ModifierNodeElement
import org.melmevik.design.ui.host.PolyHost

/**
 * Modifier element wrapping [TextInputFocusNode] so the node can update its host on recomposition.
 */
internal data class TextInputFocusElement(
    val host: PolyHost,
) : ModifierNodeElement<TextInputFocusNode>() {
    override fun create() = TextInputFocusNode(host)

    /**
     * Reassigning host never moves an existing hold; the node still releases to the host it held.
     */
    override fun update(node: TextInputFocusNode) {
        node.host = host
    }
}
