package org.melmevik.design.ui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * Commits the pending edit when the effect is disposed.
 */
private class CommitOnDispose(
    private val commit: () -> Unit,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so removal also commits the edit.
     */
    override fun dispose() = commit()
}
