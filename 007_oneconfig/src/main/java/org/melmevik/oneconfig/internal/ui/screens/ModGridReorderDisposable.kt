/*
 * On dispose, sets the moved-key holder to null and cancels the grid reorder state.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import org.melmevik.oneconfig.api.ui.v1.components.GridReorderState

class ModGridReorderDisposable(
    private val movedKey: Array<Any?>,
    private val reorderState: GridReorderState,
) : DisposableEffectResult {
    override fun dispose() {
        // Only slot 0 is written, and the array is passed in, so the reset reaches every holder of
        // the same array.
        movedKey[0] = null
        reorderState.cancel()
    }
}
