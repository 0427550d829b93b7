/*
 * Wraps an enter and exit transition as a function returning its current segment.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.EnterExitState
import androidx.compose.animation.core.Transition

/** Supplies the current segment of [transition]. */
class SegmentProvider(internal val transition: Transition<EnterExitState>) : () -> Transition.Segment<EnterExitState> {
    /**
     * Reads the segment, the initial and target state pair, anew on each call.
     */
    override fun invoke(): Transition.Segment<EnterExitState> = transition.segment
}
