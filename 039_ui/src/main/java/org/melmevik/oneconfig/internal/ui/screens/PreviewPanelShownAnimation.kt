/*
 * Loops forever: it suspends until the clamped target differs from [shown], then each frame moves
 * [shown] a time-scaled fraction of the remaining gap, faster while [grabbed] is set, until the
 * two are equal.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.flow.first
import org.melmevik.design.ui.a11y.Motion
import kotlin.math.exp

/**
 * Eases [shown] toward the clamped [state] target each frame, and settles
 * instantly under reduced motion.
 */
internal suspend fun animateShown(
    shown: MutableState<Offset>,
    state: PreviewPanelState,
    limits: State<Offset>,
    grabbed: MutableState<Boolean>,
) {
    while (true) {
        // Wait until the clamped target moves away from the shown offset.
        snapshotFlow { clampedTarget(state, limits) != shown.value }.first { it }
        // Zero marks the first frame, which has no previous timestamp and so assumes a 1/60 s
        // step.
        var last = 0L
        while (shown.value != clampedTarget(state, limits)) {
            withFrameNanos { now ->
                val dt = if (last == 0L) 1f / 60f else ((now - last) / 1_000_000_000f).coerceIn(0f, 0.1f)
                last = now
                val goal = clampedTarget(state, limits)
                val gap = goal - shown.value
                val rate = if (grabbed.value) 35f else 14f
                shown.value = if (Motion.reduced || gap.distance < 0.5f) {
                    goal // settle instantly under reduced motion / close the sub-pixel gap
                } else {
                    // With rate 14 and dt 1/60 s the fraction is 1 - exp(-0.233) ≈ 0.21, so about
                    // a fifth of the gap closes per frame, and since it never exceeds 1 the offset
                    // never overshoots.
                    shown.value + gap * (1f - exp((-rate * dt).toDouble()).toFloat())
                }
            }
        }
    }
}
