package org.melmevik.design.ui.a11y

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.DesignUi

/**
 * Reduced-motion guard for kit animations.
 *
 * Every wrapper snaps instead of slides while the host's `prefs.reducedMotion` is on, so a
 * bespoke transition cannot accidentally ignore the preference. Kit composables animate through
 * these instead of the raw `animate*` calls.
 */
@ExperimentalDesignUiApi
public object Motion {
    /** The short, responsive duration for hover and state changes. */
    @JvmField
    public val fast: Int = 120

    /** The standard duration for larger surface changes. */
    @JvmField
    public val standard: Int = 150

    /** Whether the Reduce Motion preference is on. */
    @JvmStatic
    public val reduced: Boolean
        get() = DesignUi.host.prefs.reducedMotion

    /**
     * Drops a spec to a zero-duration snap while Reduce Motion is on. Apply it anywhere a
     * `tween()` or `spring()` would otherwise implicitly animate — `animate*AsState` defaults,
     * `AnimatedVisibility` specs, `Crossfade`, etc. — so the preference is honored kit-wide.
     */
    @JvmStatic
    public fun <T> spec(spec: AnimationSpec<T>): AnimationSpec<T> = if (reduced) snap() else spec

    /** [spec] for finite animations, keeping the finite type callers pass down. */
    @JvmStatic
    public fun <T> finiteSpec(spec: FiniteAnimationSpec<T>): FiniteAnimationSpec<T> =
        if (reduced) snap() else spec

    /** Replaces a bespoke enter with a plain fade while Reduce Motion is on. */
    @JvmStatic
    public fun enter(enter: EnterTransition): EnterTransition =
        if (reduced) fadeIn(animationSpec = tween(standard), initialAlpha = 0f) else enter

    /** Replaces a bespoke exit with a plain fade while Reduce Motion is on. */
    @JvmStatic
    public fun exit(exit: ExitTransition): ExitTransition =
        if (reduced) fadeOut(animationSpec = tween(standard), targetAlpha = 0f) else exit

    /** The design kit's standard short animation, snapped while Reduce Motion is on. */
    @JvmStatic
    public fun <T> tweenSpec(durationMillis: Int = standard): FiniteAnimationSpec<T> =
        finiteSpec(tween(durationMillis))

    /**
     * Color-typed form of tweenSpec, so callers get a FiniteAnimationSpec<Color> without a type
     * argument. It still snaps under Reduce Motion.
     */
    @JvmStatic
    public fun colorSpec(durationMillis: Int = standard): FiniteAnimationSpec<Color> =
        tweenSpec(durationMillis)

    /**
     * The placement-animation spec applied to reorderable lazy items so they slide into their
     * new positions on swap. `null` when the design kit's Reduce Motion preference is on,
     * which instructs Compose to skip placement animation and snap directly.
     */
    @JvmStatic
    public fun itemPlacementSpec(): FiniteAnimationSpec<IntOffset>? =
        if (reduced) null else spring(stiffness = 400f, visibilityThreshold = IntOffset.VisibilityThreshold)

    /**
     * Both the default tween and any caller-supplied spec pass through Motion.spec. The body calls
     * the Compose function by its fully qualified name so it does not recurse into this same-named
     * wrapper.
     */
    @Composable
    public fun animateColorAsState(
        target: Color,
        spec: AnimationSpec<Color> = tween(standard),
        label: String = "ColorAnimation",
    ): State<Color> = androidx.compose.animation.animateColorAsState(target, Motion.spec(spec), label)

    /**
     * label is passed by name because the third positional parameter of the Compose
     * animateFloatAsState is visibilityThreshold.
     */
    @Composable
    public fun animateFloatAsState(
        target: Float,
        spec: AnimationSpec<Float> = tween(standard),
        label: String = "FloatAnimation",
    ): State<Float> = androidx.compose.animation.core.animateFloatAsState(target, Motion.spec(spec), label = label)

    /**
     * Same reduced-motion routing as the color and float forms. A caller's spring or tween is
     * snapped when the preference is on.
     */
    @Composable
    public fun animateDpAsState(
        target: Dp,
        spec: AnimationSpec<Dp> = tween(standard),
        label: String = "DpAnimation",
    ): State<Dp> = androidx.compose.animation.core.animateDpAsState(target, Motion.spec(spec), label = label)

    /**
     * Repeats forever in normal motion, but resolves to [initial] when Reduce Motion is on.
     *
     * Use this for loading spinners and skeleton shimmers. `animate*AsState` already snaps through
     * [spec], but `rememberInfiniteTransition` ignores the preference and would keep moving, so every
     * repeating motion is expected to route through here instead of the raw animation.
     */
    @Composable
    public fun animateInfiniteFloat(
        initial: Float,
        target: Float,
        spec: InfiniteRepeatableSpec<Float>,
        label: String = "InfiniteAnimation",
    ): State<Float> {
        // Returns a static State that tracks later changes to initial. If this recomposes after
        // the preference flips, the branch swap discards the infinite transition, and it restarts
        // from initial when motion resumes.
        if (reduced) return rememberUpdatedState(initial)
        // The same label names both the transition and its child animation.
        val transition = rememberInfiniteTransition(label)
        return transition.animateFloat(initial, target, spec, label)
    }
}
