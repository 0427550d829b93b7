package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.KeyInputModifierNode
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.LayoutAwareModifierNode

/**
 * Custom modifier node that registers a reorder item's current slot (for the drag overlay's bounds)
 * and owns its keyboard handling — a root-level `onPreKeyEvent` (fires before focused children, so
 * a focused control's arrow keys can't swallow Alt+Arrow) that nudges the item one slot.
 */
class ReorderItemNode(
    private var state: GridReorderState,
    private var key: Any,
    var index: Int,
    var enabled: Boolean,
) : Modifier.Node(), LayoutAwareModifierNode, KeyInputModifierNode {

    /** Set by [LayoutAwareModifierNode.onPlaced]. */
    var coordinates: LayoutCoordinates? = null
        private set

    override fun onAttach() {
        state.items[key] = this
    }

    override fun onDetach() {
        // Remove only if this node still owns the key, since another node may have registered the
        // same key later and must not be dropped.
        if (state.items[key] === this) state.items.remove(key)
        coordinates = null
    }

    override fun onPlaced(coordinates: LayoutCoordinates) {
        this.coordinates = coordinates
    }

    /** Re-points the node at a (new) state/key/index and refreshes enablement. */
    fun update(state: GridReorderState, key: Any, index: Int, enabled: Boolean) {
        // On a state or key change, release the old entry only if this node still owns it.
        // Re-register now only when attached; otherwise onAttach registers it.
        if (state !== this.state || key != this.key) {
            if (this.state.items[this.key] === this) this.state.items.remove(this.key)
            this.state = state
            this.key = key
            if (isAttached) state.items[key] = this
        }
        this.index = index
        this.enabled = enabled
    }

    override fun onKeyEvent(event: KeyEvent): Boolean = false

    override fun onPreKeyEvent(event: KeyEvent): Boolean {
        // Anything other than an Alt key-down returns false and passes on to the focused children.
        if (!enabled || !state.keyboardReorder || event.type != KeyEventType.KeyDown || !event.isAltPressed) return false
        val delta = when (event.key) {
            Key.DirectionUp -> -1
            Key.DirectionDown -> 1
            else -> return false
        }
        // The event counts as consumed only when moveBy reports a move, so a failed move at either
        // end lets the key through.
        return state.moveBy(key, delta)
    }
}
