package org.melmevik.design.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusEventModifierNode
import androidx.compose.ui.focus.FocusState
import org.melmevik.design.ui.host.PolyHost

/**
 * Mirrors a text input's focus state into its host. The host notified on focus is remembered, so the
 * matching release goes to the same host even if [host] changed in between.
 */
internal class TextInputFocusNode(var host: PolyHost) : Modifier.Node(), FocusEventModifierNode {
    private var holder: PolyHost? = null

    override fun onFocusEvent(focusState: FocusState) {
        if (focusState.isFocused) hold() else release()
    }

    /**
     * Detaching while focused would otherwise leave the host counting a focused input forever.
     */
    override fun onDetach() = release()

    private fun hold() {
        // Repeated focus events while already focused must not notify the host a second time.
        if (holder != null) return
        holder = host
        host.onTextInputFocus(this, true)
    }

    private fun release() {
        val previous = holder ?: return
        // Cleared before notifying, so a re-entrant event during the callback cannot release
        // twice.
        holder = null
        previous.onTextInputFocus(this, false)
    }
}
