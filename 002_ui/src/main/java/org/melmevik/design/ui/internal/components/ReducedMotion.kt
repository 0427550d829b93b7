package org.melmevik.design.ui.internal.components

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.FiniteAnimationSpec
import org.melmevik.design.ui.a11y.Motion

/**
 * Centralised access to the resolved motion preference (see
 * [org.melmevik.design.ui.a11y.Motion]).
 */
object ReducedMotion {
    /**
     * Whether motion should be reduced right now.
     */
    @JvmStatic
    val enabled: Boolean get() = Motion.reduced

    /**
     * Adjusts [spec] for the current motion preference.
     */
    fun <T> spec(spec: AnimationSpec<T>): AnimationSpec<T> = Motion.spec(spec)

    /**
     * Finite counterpart to [spec].
     */
    fun <T> finiteSpec(spec: FiniteAnimationSpec<T>): FiniteAnimationSpec<T> =
        Motion.finiteSpec(spec)

    /**
     * Adjusts [enter] for the current motion preference.
     */
    fun enter(enter: EnterTransition): EnterTransition = Motion.enter(enter)

    /**
     * Counterpart to [enter] for exiting content.
     */
    fun exit(exit: ExitTransition): ExitTransition = Motion.exit(exit)
}
