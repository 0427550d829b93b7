package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.input.key.KeyEvent

/**
 * In-panel key handling for menu-shaped surfaces. Tab navigation is opt-in; all other keys are
 * passed to the [MenuNavController].
 */
internal class MenuSurfaceKeyHandler(
    private val tabNavigation: Boolean,
    private val controller: MenuNavController,
    private val rtl: Boolean,
) : (KeyEvent) -> Boolean {
    /**
     * onTab gets the event first. If it declines, or tab navigation is off, the key falls through
     * to onKey.
     */
    override fun invoke(event: KeyEvent): Boolean =
        if (tabNavigation && controller.onTab(event)) true else controller.onKey(event, rtl)
}
