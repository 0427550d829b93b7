package org.melmevik.design.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.TraversableNode

/**
 * Backs a focus region and links its [FocusScopeHandle] to the live node while attached.
 */
internal class FocusScopeNode(handle: FocusScopeHandle) : Modifier.Node(), TraversableNode {
    var handle = handle
        private set

    override val traverseKey: Any get() = FocusScopeTraverseKey

    /** Moves this node to another handle, unlinking it from the old one. */
    fun rebind(next: FocusScopeHandle) {
        if (next === handle) return
        // The old handle is cleared only if it still points here, so a link another node made
        // stays.
        if (handle.node === this) handle.node = null
        handle = next
        // When detached, onAttach makes this link later.
        if (isAttached) next.node = this
    }

    override fun onAttach() {
        handle.node = this
    }

    override fun onDetach() {
        if (handle.node === this) handle.node = null
    }
}
