package org.melmevik.design.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/**
 * Critically-damped spring ([KNOB_OMEGA]) integrated in [step]. The settle threshold is in px²
 * space (cheap, no sqrt).
 */
private class KnobSpring {
    var position by mutableStateOf(Offset.Zero)
    private var velocity = Offset.Zero

    fun step(target: Offset, dt: Float) {
        val disp = position - target
        // Both must be small, so a knob crossing the target quickly is not stopped there.
        val settled =
            disp.getDistanceSquared() < SETTLE_EPSILON &&
                velocity.getDistanceSquared() < SETTLE_EPSILON
        if (settled) {
            // Snap exactly onto target, ending the decaying tail.
            if (position != target) position = target
            velocity = Offset.Zero
            return
        }
        // Analytic solution of x'' = -ω²(x - target) - 2ωx': the spring is exponentially stable,
        // so the closed form is exact for any dt — no sub-stepping, no huge-dt blow-up.
        val decay = kotlin.math.exp(-KNOB_OMEGA * dt)
        // Closed form x(t) = (disp + c2·t)·e^(−ωt); c2 = velocity + ω·disp makes its slope at t =
        // 0 equal the current velocity.
        val c2 = velocity + disp * KNOB_OMEGA
        position = target + (disp + c2 * dt) * decay
        velocity = (velocity - c2 * (KNOB_OMEGA * dt)) * decay
    }
}
