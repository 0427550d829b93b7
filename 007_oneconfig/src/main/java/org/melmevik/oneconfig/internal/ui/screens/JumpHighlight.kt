package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Briefly highlights a [target]; [strength] is the current intensity of the highlight.
 */
internal class JumpHighlight {
    var target by mutableStateOf<Any?>(null)
        private set
    val strength = Animatable(0f)
    private var generation = 0

    /** Fade the highlight on [target] in and out, then clear it. */
    suspend fun play(target: Any) {
        // Set before animating, so readers see the target while strength rises.
        this.target = target
        val gen = ++generation
        try {
            // Restart from zero even if an earlier play left strength mid-fade.
            strength.snapTo(0f)
            strength.animateTo(1f, tween(150))
            // About 1750 ms in total: 150 ms in, 700 ms hold, 900 ms out.
            strength.animateTo(0f, tween(900, delayMillis = 700))
        } finally {
            // Runs on cancellation too, so no stale target is left highlighted,
            // unless a newer play has since taken over the target.
            if (generation == gen) this.target = null
        }
    }
}
