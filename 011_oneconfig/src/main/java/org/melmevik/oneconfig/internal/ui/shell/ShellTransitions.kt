/*
 * Decides whether shell page changes animate. Between beginOpening and finishOpening, animates()
 * is false. Otherwise it needs the flag set by prepare and animations enabled globally.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.design.ui.internal.components.AnimationsMotionScale

class ShellTransitions {
    /**
     * Unlike the other flags, this is Compose state, so readers recompose when opening finishes.
     */
    var awaitingInitialRoute by mutableStateOf(false)
        private set

    var animatePages = false
        private set
    var lastNavWasBack = false
        private set

    fun animates(): Boolean = !awaitingInitialRoute && animatePages && AnimationsMotionScale.animations

    fun beginOpening() {
        awaitingInitialRoute = true
        animatePages = false
    }

    fun finishOpening() {
        awaitingInitialRoute = false
    }

    internal fun prepare(animate: Boolean, reverse: Boolean) {
        animatePages = animate
        lastNavWasBack = reverse
    }
}
