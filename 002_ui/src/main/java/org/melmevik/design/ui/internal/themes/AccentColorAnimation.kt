/*
 * Blends the accent color toward its target and restarts the blend whenever key changes. The
 * latest target lives in a state, each key change starts a ColorChange from the color last shown,
 * and a derived state interpolates by its progress.
 */
package org.melmevik.design.ui.internal.themes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import org.melmevik.design.ui.a11y.Motion

/**
 * A color state that follows [targetValue]; whenever [key] changes it blends from the color shown
 * before to the target, animated with [animationSpec].
 */
@Composable
fun animateAccentColorAsState(key: Any?, targetValue: Color, animationSpec: AnimationSpec<Float> = spring()): State<Color> {
    val target = remember { mutableStateOf(targetValue) }
    // A plain one-element array rather than a state, so storing the returned state here in apply
    // never triggers recomposition.
    val blendState = remember { arrayOfNulls<State<Color>>(1) }
    val change = remember(key) {
        // Read without observation so this remember block does not subscribe to the blended color.
        val previous = blendState[0]?.let { Snapshot.withoutReadObservation { it.value } }
        if (previous == null) {
            // On first composition there is no earlier color, so progress starts at 1 and the
            // target shows without animating.
            ColorChange(targetValue, Animatable(1f))
        } else {
            ColorChange(previous, Animatable(0f))
        }
    }
    // Written on every composition so an animation in flight bends toward a target that changed
    // without a key change.
    target.value = targetValue
    LaunchedEffect(change) { change.progress.animateTo(1f, Motion.spec(animationSpec)) }
    return remember(change) {
        // With progress 0.25, the color sits a quarter of the way from the old color to the
        // current target.
        derivedStateOf { lerp(change.from, target.value, change.progress.value) }
    }.apply { blendState[0] = this }
}

private class ColorChange(
    val from: Color,
    val progress: Animatable<Float, AnimationVector1D>
)
