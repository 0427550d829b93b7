/*
 * Wraps a transition as a function returning its target state.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.Transition

/** Supplies the current target state of [transition]. */
class TargetStateProvider(internal val transition: Transition<*>) : () -> Any? {
    /**
     * Reads the property on each call, so it tracks later changes.
     */
    override fun invoke(): Any? = transition.targetState
}
