package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.node.ModifierNodeElement

private class FocusScopeElement(private val handle: FocusScopeHandle) : ModifierNodeElement<FocusScopeNode>() {
    override fun create(): FocusScopeNode = FocusScopeNode(handle)

    override fun update(node: FocusScopeNode) {
        node.rebind(handle) // re-bind to the live handle (identity is stable, so no re-create)
    }

    // Stable per handle so Compose's modifier diff keeps the existing node across recompositions
    // of the same call site.
    override fun equals(other: Any?): Boolean = other is FocusScopeElement && other.handle === handle
    /**
     * This must agree with the identity-based equals above; identityHashCode matches ===.
     */
    override fun hashCode(): Int = System.identityHashCode(handle)
}
