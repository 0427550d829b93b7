/*
 * A Compose modifier node keeps itself registered in its GridReorderState's items map under its
 * key while attached. It also records the layout coordinates it was last placed at. It turns Alt
 * plus Up or Down presses into state.moveBy calls with -1 or +1. update moves the registration
 * when the state or key changes.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.KeyInputModifierNode
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.LayoutAwareModifierNode
import androidx.compose.ui.unit.IntSize

internal class ReorderItemNode(
    private var state: GridReorderState,
    private var key: Any,
    var index: Int,
    var enabled: Boolean,
) : Modifier.Node(), LayoutAwareModifierNode, KeyInputModifierNode {

    var coordinates: LayoutCoordinates? = null
        private set

    override fun onAttach() {
        state.items[key] = this
    }

    override fun onDetach() {
        // Removes the entry only if it still points at this node, so a newer node under the same
        // key stays registered.
        if (state.items[key] === this) state.items.remove(key)
        coordinates = null
    }

    fun update(state: GridReorderState, key: Any, index: Int, enabled: Boolean) {
        if (state !== this.state || key != this.key) {
            // Unregisters from the old map with the same identity check before switching.
            if (this.state.items[this.key] === this) this.state.items.remove(this.key)
            this.state = state
            this.key = key
            // An unattached node is registered later by onAttach instead.
            if (isAttached) this.state.items[key] = this
        }
        this.index = index
        this.enabled = enabled
    }

    override fun onPlaced(coordinates: LayoutCoordinates) {
        this.coordinates = coordinates
    }

    override fun onKeyEvent(event: KeyEvent): Boolean = false

    override fun onPreKeyEvent(event: KeyEvent): Boolean {
        // Runs in the pre-key phase, so the shortcut is seen before focused children. The event
        // passes on unless this is an enabled Alt key-down with keyboard reordering on.
        if (!enabled || !state.keyboardReorder || event.type != KeyEventType.KeyDown || !event.isAltPressed) return false
        val delta = when (event.key) {
            Key.DirectionUp -> -1
            Key.DirectionDown -> 1
            else -> return false
        }
        // moveBy's result decides whether the event is consumed.
        return state.moveBy(key, delta)
    }

    override fun onRemeasured(size: IntSize) = super.onRemeasured(size)
}
