/*
 * While attached, the node counts itself in `state.autoScrollers`. Every attach is matched by a
 * detach.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.Modifier

internal class ReorderAutoScrollNode(private var state: GridReorderState) : Modifier.Node() {
    override fun onAttach() {
        state.autoScrollers++
    }

    override fun onDetach() {
        state.autoScrollers--
    }

    fun rebind(next: GridReorderState) {
        if (next === state) return
        // A detached node is not counted, so it only swaps its reference, and `onAttach` will
        // count it later.
        if (isAttached) {
            state.autoScrollers--
            next.autoScrollers++
        }
        state = next
    }
}
