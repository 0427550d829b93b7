/*
 * Effect cleanup for grid reordering, run when the effect leaves composition or its keys change.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import org.melmevik.design.ui.components.GridReorderState

private class GridReorderDisposable(
    private val movedKey: Array<Any?>,
    private val reorderState: GridReorderState,
) : DisposableEffectResult {
    override fun dispose() {
        // Slot 0 of the shared one-element array holds the moved key and is cleared before the
        // reorder state is cancelled.
        movedKey[0] = null
        reorderState.cancel()
    }
}
