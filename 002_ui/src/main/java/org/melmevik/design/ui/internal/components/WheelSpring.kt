/*
 * Plays each glide as a cubic Hermite curve from startPosition to target over
 * WheelGlide.DURATION_SECONDS, starting at startVelocity and ending at rest. push retargets it
 * from the current position, and advance returns each frame's step. Positions restart at zero
 * after reset.
 */
package org.melmevik.design.ui.internal.components

import kotlin.math.abs
import kotlin.math.sign

internal class WheelSpring {
    var active = false
        private set

    private var position = 0f
    private var target = 0f
    private var startPosition = 0f
    private var startVelocity = 0f
    private var elapsed = 0f

    fun push(delta: Float, cap: Float) {
        if (!active) {
            reset()
            active = true
        }
        val velocity = velocity()
        // A push against pending travel drops it first: position 0, target 10, push -4 gives
        // target -4.
        if (delta * (target - position) < 0f) target = position
        target += delta
        val remaining = target - position
        if (abs(remaining) > cap) target = position + sign(remaining) * cap

        val span = target - position
        val eased = span * WheelGlide.EASE_START / WheelGlide.DURATION_SECONDS
        val kept = if (velocity * span > 0f) velocity else 0f
        val limit = abs(span) * MAX_START / WheelGlide.DURATION_SECONDS
        // Above 3·|span|/duration the curve would overshoot the target before settling, so the
        // limit keeps motion one-way.
        startVelocity = (if (abs(kept) > abs(eased)) kept else eased).coerceIn(-limit, limit)
        startPosition = position
        elapsed = 0f
    }

    fun advance(seconds: Float): Float {
        if (!active) return 0f
        elapsed += seconds
        val duration = WheelGlide.DURATION_SECONDS
        // The last frame returns the exact remainder, so the steps sum to the target, and reset
        // ends the caller's loop.
        if (elapsed >= duration) {
            val step = target - position
            reset()
            return step
        }
        val t = elapsed / duration
        val next = startPosition + startVelocity * duration * (t * t * t - 2f * t * t + t) +
            (target - startPosition) * (3f * t * t - 2f * t * t * t)
        val step = next - position
        position = next
        return step
    }

    /**
     * Time derivative of advance's curve, letting push carry the current speed into the new curve.
     */
    private fun velocity(): Float {
        if (!active) return 0f
        val duration = WheelGlide.DURATION_SECONDS
        val t = (elapsed / duration).coerceIn(0f, 1f)
        return startVelocity * (3f * t * t - 4f * t + 1f) +
            (target - startPosition) / duration * (6f * t - 6f * t * t)
    }

    fun reset() {
        position = 0f
        target = 0f
        startPosition = 0f
        startVelocity = 0f
        elapsed = 0f
        active = false
    }

    private companion object {
        const val MAX_START = 3f
    }
}
