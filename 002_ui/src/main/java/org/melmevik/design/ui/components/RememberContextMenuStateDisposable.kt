package org.melmevik.design.ui.components

import androidx.compose.runtime.DisposableEffectResult

/** Closes the remembered [ContextMenuState] when it leaves composition. */
internal class RememberContextMenuStateDisposable(
    private val state: ContextMenuState,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition and closes the remembered state.
     */
    override fun dispose() {
        state.close()
    }
}
