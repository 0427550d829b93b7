package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult

/** Dispose handler for the profiles screen; there is nothing to release. */
class ProfilesOnDispose : DisposableEffectResult {
    /**
     * Does nothing, so repeated or late disposal is harmless.
     */
    override fun dispose() = Unit
}
