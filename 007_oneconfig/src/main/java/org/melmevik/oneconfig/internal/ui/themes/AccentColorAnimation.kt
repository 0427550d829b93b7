/*
 * Turns a changing target color into an animated color state. Each new key restarts a 0-to-1
 * progress animation, and the returned state blends from the color shown at that moment toward the
 * newest target.
 */
package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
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
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion

// When key changes, animates from the currently shown color towards the latest target color.
@Composable
fun animateAccentColorAsState(
    key: Any?,
    targetValue: Color,
    animationSpec: AnimationSpec<Float> = spring(),
): State<Color> {
    // Keeps the latest target so target changes update the blend without restarting the animation.
    val target = remember { mutableStateOf(targetValue) }
    val target2 = remember { arrayOfNulls<State<Color>>(1) }
    val animation =
        remember(key) {
            val initial = target2[0]?.let {
                // Reads the previous state's current color without subscribing to it.
                Snapshot.withoutReadObservation { it.value }
            }

            if (initial == null) {
                // On the first composition there is no previous state, so progress starts at 1 and
                // the target shows at once.
                ColorChange(targetValue, Animatable(1f))
            } else {
                ColorChange(initial, Animatable(0f))
            }
        }

    target.value = targetValue
    LaunchedEffect(animation) {
        animation.progress.animateTo(1f, Motion.spec(animationSpec))
    }
    val state = remember(animation) {
        derivedStateOf {
            lerp(
                animation.from,
                target.value,
                animation.progress.value,
            )
        }
    }
    // Saved so the next key change starts from this state's current value.
    target2[0] = state

    return state
}
