package org.melmevik.oneconfig.api.ui.v1.a11y

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.ui.unit.IntOffset
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * The reduced motion setting. When it is on, enter and exit motion becomes a
 * plain fade and decorative animations snap to their end instead of playing.
 *
 * Consumers that build their own animations outside these helpers should
 * read [reduced] directly.
 */
@ExperimentalOneConfigUiApi
object Motion {
    /**
     * Fade length in milliseconds, shared by enter and exit when motion is reduced.
     */
    private const val REDUCED_FADE_MILLIS = 150

    /** True when the platform setting asks for reduced motion. If the bridge fails it is false. */
    @JvmStatic
    val reduced: Boolean
        get() = runCatching { componentsBridge().reducedMotion() }.getOrDefault(false)

    /** Returns the snap spec when reduced motion is on, otherwise the one given. */
    @JvmStatic
    fun <T> spec(spec: AnimationSpec<T>): AnimationSpec<T> =
        if (reduced) snap() else spec

    /** The finite spec variant of [spec], for alpha, size, offset and the rest. */
    @JvmStatic
    fun <T> finiteSpec(spec: FiniteAnimationSpec<T>): FiniteAnimationSpec<T> =
        if (reduced) snap() else spec

    /** Replaces the entry motion with a short fade when reduced motion is on. */
    @JvmStatic
    fun enter(enter: EnterTransition): EnterTransition =
        if (reduced) fadeIn(animationSpec = tween(REDUCED_FADE_MILLIS)) else enter

    /** Replaces the exit motion with a short fade when reduced motion is on. */
    @JvmStatic
    fun exit(exit: ExitTransition): ExitTransition =
        if (reduced) fadeOut(animationSpec = tween(REDUCED_FADE_MILLIS)) else exit

    /**
     * Placement spec for items whose order changes.
     *
     * Reduced motion disables the spring, so a changed order does not
     * set every item sliding into its new place.
     */
    @JvmStatic
    fun itemPlacementSpec(): FiniteAnimationSpec<IntOffset>? =
        if (reduced) null
        else spring(
            stiffness = Spring.StiffnessMediumLow,
            visibilityThreshold = IntOffset.VisibilityThreshold,
        )
}
