/*
 * Effect cleanup that calls markModDragging(false) on the layout, but only if the overlay was
 * active when created.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import org.melmevik.oneconfig.internal.ui.shell.ShellLayout

private class ModDragOverlayDisposable(
    private val overlayActive: Boolean,
    private val layout: ShellLayout,
) : DisposableEffectResult {
    override fun dispose() {
        if (overlayActive) layout.markModDragging(false)
    }
}
