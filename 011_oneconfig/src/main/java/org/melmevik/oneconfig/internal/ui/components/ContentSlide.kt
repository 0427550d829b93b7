package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.oneconfig.internal.ThemeConfig

/**
 * The shared page-transition vocabulary: a fade paired with a horizontal edge slide. The
 * directional [enter]/[exit] halves travel in the navigation direction and are combined by
 * [tabSwitch]; [tabProgressSpec]/[tabSlide] drive a progress-based slide along a fixed axis.
 * The duration follows [ThemeConfig.pageAnimationDuration], and the slides collapse to a fade
 * alone under *reduce-motion* (see [Motion]).
 */
internal object ContentSlide {
    /** The slide shift is the available width divided by this (a fade plus a gentle slide). */
    private const val SHIFT_DIVISOR = 5

    /** The shared transition duration in milliseconds, from [ThemeConfig.pageAnimationDuration] in seconds; at least 1. */
    fun millis(): Int = (ThemeConfig.pageAnimationDuration * 1000f).toInt().coerceAtLeast(1)

    /**
     * Content arriving from an edge while fading in. Forward comes in from the right, backward from
     * the left.
     */
    fun enter(forward: Boolean): EnterTransition {
        // Fade and slide share one tween of millis(), so both finish together. The fade starts
        // fully transparent.
        val fade = fadeIn(animationSpec = tween(millis()), initialAlpha = 0f)
        // Integer shift: with a 500 px width, forward content starts 100 px to the right and
        // backward content 100 px to the left.
        return if (Motion.reduced) fade else slideInHorizontally(animationSpec = tween(millis())) { if (forward) it / SHIFT_DIVISOR else -it / SHIFT_DIVISOR } + fade
    }

    /**
     * Content leaving toward an edge; the mirror of [enter].
     */
    fun exit(forward: Boolean): ExitTransition {
        val fade = fadeOut(animationSpec = tween(millis()), targetAlpha = 0f)
        // Forward leaves toward the left while the entering page comes from the right, so both
        // pages move the same way.
        return if (Motion.reduced) fade else slideOutHorizontally(animationSpec = tween(millis())) { if (forward) -it / SHIFT_DIVISOR else it / SHIFT_DIVISOR } + fade
    }

    /**
     * [enter] and [exit] together, or a plain cut when page animations are off.
     */
    fun tabSwitch(forward: Boolean): ContentTransform =
	    if (ThemeConfig.showPageAnimations) enter(forward) togetherWith exit(forward) else EnterTransition.None togetherWith ExitTransition.None

    /**
     * The spec for a progress-driven slide ([tabSlide]); a plain [snap] when animations are off or not
     * requested, else a [tween] of [millis].
     */
    fun tabProgressSpec(animate: Boolean): FiniteAnimationSpec<Float> = if (animate && ThemeConfig.showPageAnimations) tween(millis()) else snap()

    /**
     * Shifts a page horizontally by a fifth of its width times (1 - [progress]) in [direction]
     * (0 disables the shift), mirrored when [leaving]. [fade] additionally sets the alpha to [progress].
     */
    fun Modifier.tabSlide(progress: () -> Float, leaving: Boolean, direction: Int, fade: Boolean = true): Modifier = graphicsLayer {
        // Reading progress inside the layer block means a changing value updates only this layer,
        // not composition.
        val t = progress()
        if (fade) alpha = t
        // Under reduce-motion, or with direction 0, only the alpha changes. translationX keeps its
        // default.
        if (!Motion.reduced && direction != 0) {
            // Width 500, t = 0.5, direction 1 gives 500 / 5 × 0.5 = 50 px. At t = 1 the page rests
            // at 0.
            val distance = size.width / SHIFT_DIVISOR * (1f - t) * direction
            translationX = if (leaving) -distance else distance
        }
    }
}
