package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlin.math.exp

/**
 * Critically-damped spring toward a target.
 *
 * Critical damping settles on the target with no overshoot, so the knob eases to a click and
 * lands without bouncing. Each step applies the closed-form critically-damped solution over [dt],
 * and skips cheaply once already settled at the target, so idle springs cost nothing.
 */
internal class KnobSpring() {
    private companion object {
        /** Angular frequency in rad/s. */
        private const val OMEGA = 95f
        /**
         * Squared so it compares against distanceSquared without a square root: 1e-4 means within
         * 0.01 px of the target and under 0.01 px/s.
         */
        private const val SETTLED_PX2 = 1e-4f
    }

    var position by mutableStateOf(Offset.Zero)
    private var velocity = Offset.Zero

    /** Advances one frame toward [target] over [dt] seconds. */
    fun step(target: Offset, dt: Float) {
        val disp = position - target

        if (disp.distanceSquared < SETTLED_PX2 && velocity.distanceSquared < SETTLED_PX2) {
            // Snap exactly onto the target so later frames take this early return. The guard skips
            // a state write when the position is already equal.
            if (position != target) position = target
            velocity = Offset.Zero
            return
        }

        // At 60 fps, dt = 1/60 gives decay = exp(-95/60) ≈ 0.21 per frame. Both updates below read
        // the pre-step velocity.
        val decay = exp(-OMEGA * dt)
        val drive = velocity + disp * OMEGA
        position = target + (disp + drive * dt) * decay
        velocity = (velocity - drive * (OMEGA * dt)) * decay
    }
}
