package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.ui.geometry.Offset

/**
 * Coordinates where one wheel notch may land. [route] runs the dispatch, then scrolls only the
 * claimant.
 */
class WheelRouter {
    /** True while [route] runs its dispatch. */
    internal var isRouting = false
        private set

    // Scrolled only after the dispatch has finished.
    private var claimant: WheelScrollNode? = null

    fun route(delta: Offset, dispatch: () -> Unit) {
        isRouting = true
        claimant = null
        // If dispatch throws, finally still clears isRouting and nothing is pushed.
        try {
            dispatch()
        } finally {
            isRouting = false
        }
        val scroller = claimant
        claimant = null

        scroller?.push(delta)
    }

    /**
     * The last claim in a dispatch wins; block() drops any claim made before it.
     */
    internal fun claim(node: WheelScrollNode) {
        claimant = node
    }

    internal fun block() {
        claimant = null
    }
}
