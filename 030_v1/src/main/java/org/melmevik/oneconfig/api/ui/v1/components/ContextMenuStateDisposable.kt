/*
 * Wraps a ContextMenuState as a DisposableEffectResult, so disposing the effect closes that state.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.DisposableEffectResult

internal class ContextMenuStateDisposable(private val state: ContextMenuState) : DisposableEffectResult {
    override fun dispose() = state.close()
}
