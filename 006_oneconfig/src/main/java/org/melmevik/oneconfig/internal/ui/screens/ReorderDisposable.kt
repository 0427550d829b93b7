package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import org.melmevik.oneconfig.api.ui.v1.components.GridReorderState

/** Clears the moved key and cancels the drag session when the effect leaves composition. */
private class ReorderDisposable(
    private val movedKey: Array<Any?>,
    private val reorderState: GridReorderState,
) : DisposableEffectResult {
    override fun dispose() {
        // Index 0 is the only slot used; clearing it drops the key shared with the caller.
        movedKey[0] = null
        // Cancelling here keeps a drag session from outliving the grid.
        reorderState.cancel()
    }
}
