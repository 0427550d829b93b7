/*
 * Cleanup for a Compose DisposableEffect: when the effect leaves composition or restarts, the
 * review is dismissed through HotwireUpdates.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult

internal class HotwireDisposeReview : DisposableEffectResult {
    override fun dispose() {
        HotwireUpdates.dismissReview()
    }
}
