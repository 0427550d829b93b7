package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult

/**
 * Clears the opened changelog version when the effect is disposed.
 */
class ChangelogDisposeEffect : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        openedVersion = null
    }
}
