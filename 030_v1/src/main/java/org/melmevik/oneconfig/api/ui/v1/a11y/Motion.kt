/*
 * Keeps the v1 accessibility motion API usable as a deprecated shim over the design-ui Motion
 * object, imported here as MovedMotion. Every function and the reduced flag forward their
 * arguments unchanged and return what MovedMotion returns. Only the fast and standard constants
 * are defined locally. The standard constant also supplies the default durations and default
 * tweens for the forwarding calls.
 */
package org.melmevik.oneconfig.api.ui.v1.a11y

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.design.ui.a11y.Motion as MovedMotion

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.Motion. This will be removed in a later release.",
    replaceWith = ReplaceWith("Motion", "org.melmevik.design.ui.a11y.Motion"),
)
@ExperimentalOneConfigUiApi
object Motion {
    /**
     * Declared with a getter, so each read asks MovedMotion again instead of keeping a value
     * captured when the object was first loaded.
     */
    @JvmStatic
    val reduced: Boolean get() = MovedMotion.reduced
    @JvmStatic
    fun <T> spec(spec: AnimationSpec<T>): AnimationSpec<T> = MovedMotion.spec(spec)
    @JvmStatic
    fun <T> finiteSpec(spec: FiniteAnimationSpec<T>): FiniteAnimationSpec<T> = MovedMotion.finiteSpec(spec)
    @JvmStatic
    fun enter(enter: EnterTransition): EnterTransition = MovedMotion.enter(enter)
    @JvmStatic
    fun exit(exit: ExitTransition): ExitTransition = MovedMotion.exit(exit)
    /**
     * When durationMillis is omitted, the default is this object's standard constant. A call
     * tweenSpec<Float>() therefore passes 150 to MovedMotion.
     */
    @JvmStatic
    fun <T> tweenSpec(durationMillis: Int = Motion.standard): FiniteAnimationSpec<T> = MovedMotion.tweenSpec(durationMillis)
    @JvmStatic
    fun colorSpec(durationMillis: Int = Motion.standard): FiniteAnimationSpec<Color> = MovedMotion.colorSpec(durationMillis)
    /**
     * The nullable result is passed through as is, so callers must handle null.
     */
    @JvmStatic
    fun itemPlacementSpec(): FiniteAnimationSpec<IntOffset>? = MovedMotion.itemPlacementSpec()

    /**
     * Const values are inlined into calling code at compile time, so a change here reaches callers
     * only when they are recompiled.
     */
    const val fast: Int = 120
    const val standard: Int = 150

    /**
     * The default spec is a new tween built here from standard (150 ms), not a default taken from
     * MovedMotion.
     */
    @Composable
    fun animateColorAsState(
        target: Color,
        spec: AnimationSpec<Color> = tween(durationMillis = Motion.standard),
        label: String = "ColorAnimation",
    ): State<Color> = MovedMotion.animateColorAsState(target, spec, label)

    @Composable
    fun animateFloatAsState(
        target: Float,
        spec: AnimationSpec<Float> = tween(durationMillis = Motion.standard),
        label: String = "FloatAnimation",
    ): State<Float> = MovedMotion.animateFloatAsState(target, spec, label)

    @Composable
    fun animateDpAsState(
        target: Dp,
        spec: AnimationSpec<Dp> = tween(durationMillis = Motion.standard),
        label: String = "DpAnimation",
    ): State<Dp> = MovedMotion.animateDpAsState(target, spec, label)

    /**
     * There is no default spec here, so callers must always supply the repeating spec.
     */
    @Composable
    fun animateInfiniteFloat(
        initial: Float,
        target: Float,
        spec: InfiniteRepeatableSpec<Float>,
        label: String = "InfiniteAnimation",
    ): State<Float> = MovedMotion.animateInfiniteFloat(initial, target, spec, label)
}
