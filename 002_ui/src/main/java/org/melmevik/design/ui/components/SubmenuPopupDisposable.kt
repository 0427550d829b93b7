/*
 * Cleans up a submenu level when its popup's effect is disposed, unlinking it from its parent and
 * handing the active level back to the parent.
 */
package org.melmevik.design.ui.components

import androidx.compose.runtime.DisposableEffectResult

internal class SubmenuPopupDisposable(private val parent: MenuNavLevel, private val level: MenuNavLevel, private val controller: MenuNavController) : DisposableEffectResult {
    override fun dispose() {
        // Checks identity first, so a newer child level that has already replaced this one on the
        // parent stays attached.
        if (parent.child == level) parent.child = null
        // Only moves focus when the active level is this submenu or one of its descendants.
        if (level.contains(controller.active)) controller.active = parent
    }
}
