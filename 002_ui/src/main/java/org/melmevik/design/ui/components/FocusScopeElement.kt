package org.melmevik.design.ui.components

import androidx.compose.ui.node.ModifierNodeElement

private class FocusScopeElement(
    private val handle: FocusScopeHandle,
) : ModifierNodeElement<FocusScopeNode>() {
    override fun create(): FocusScopeNode = FocusScopeNode(handle)

    override fun update(node: FocusScopeNode) {
        // The existing node is kept and re-pointed at the new handle rather than recreated.
        node.rebind(handle)
    }

    /**
     * Equality is reference identity of the handle, and hashCode uses identityHashCode to stay
     * consistent with it.
     */
    override fun equals(other: Any?): Boolean = other is FocusScopeElement && other.handle === handle

    override fun hashCode(): Int = System.identityHashCode(handle)
}
