/*
 * On dispose, clears the shell layout's mod-dragging mark, but only if the overlay was active when
 * this result was created.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import org.melmevik.oneconfig.internal.ui.shell.ShellLayout

class ModGridOverlayDisposable(
    private val overlayActive: Boolean,
    private val layout: ShellLayout,
) : DisposableEffectResult {
    override fun dispose() {
        if (overlayActive) layout.markModDragging(false)
    }
}
