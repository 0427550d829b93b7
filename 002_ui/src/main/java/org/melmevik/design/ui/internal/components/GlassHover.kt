/*
 * Adds cursor-driven hover and press feedback to composables, but only when the theme's
 * cursorEffects flag is on. In glassHover, a pointer loop turns Enter, Move, Exit, Press and
 * Release events into animations on three Animatables: offset, scale and bloom. A graphics layer
 * reads offset and scale to move and enlarge the element, and a draw pass paints a radial bloom
 * from the press point while bloom climbs from 0 back to 1. Both modifiers end in polyGlassGlow,
 * which gives a glow that follows the cursor.
 */
package org.melmevik.design.ui.internal.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlinx.coroutines.launch
import org.melmevik.compose.effect.polyGlassGlow
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.internal.themes.LocalTheme

/**
 * Scale target while pressed, 3% above rest; Release and Exit spring it back to 1.
 */
private const val PRESS_SCALE = 1.03f

/**
 * Pulls the element slightly toward the cursor and adds a glossy bloom on press. On Enter/Move it springs toward the
 * cursor, on Exit it springs back. Does nothing when [theme.cursorEffects] is off.
 */
@Composable
fun Modifier.glassHover(shape: Shape, pull: Dp = 1.dp): Modifier {
    val theme = LocalTheme.current
    // When effects are off the receiver comes back unchanged, so there is no pointer handling,
    // transform, bloom or glow.
    if (!theme.cursorEffects) return this

    val scope = rememberCoroutineScope()
    val offset = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
    val scale = remember { Animatable(1f) }
    // A value of 1 means no bloom; each press sets it to 0 and it animates back up to 1, so it
    // acts as progress.
    val bloom = remember { Animatable(1f) }
    var pressedAt by remember { mutableStateOf(Offset.Zero) }
    // This flips only when bloom leaves or returns to 1, so the draw block is not invalidated on
    // every frame of the animation.
    val blooming by remember { derivedStateOf { bloom.value < 1f } }
    val light = theme.isLight
    val glow = if (light) 0.45f else 0.2f

    return this
        .graphicsLayer {
            // With reduced motion the layer stays untransformed, even though the animations still
            // run.
            if (Motion.reduced) return@graphicsLayer
            // Translation is rounded to whole pixels, so a 1dp pull moves in pixel steps.
            translationX = offset.value.x.roundToInt().toFloat()
            translationY = offset.value.y.roundToInt().toFloat()
            scaleX = scale.value
            scaleY = scale.value
        }
        .pointerInput(pull) {
            awaitPointerEventScope {
                while (true) {
                    // The Initial pass sees events before children and consumes nothing, so
                    // children still get clicks.
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    val change = event.changes.firstOrNull() ?: continue
                    val p = change.position
                    when (event.type) {
                        // The inner launch runs scale while the outer coroutine runs offset, so
                        // both settle together.
                        PointerEventType.Exit -> scope.launch {
                            launch { scale.animateTo(1f, spring(dampingRatio = 0.5f)) }
                            offset.animateTo(Offset.Zero, spring(0.5f, 200f))
                        }

                        PointerEventType.Press -> {
                            pressedAt = p
                            scope.launch {
                                launch {
                                    scale.animateTo(
                                        PRESS_SCALE,
                                        spring(Spring.DampingRatioNoBouncy, 1500f)
                                    )
                                }
                                // Snapping to 0 restarts the bloom on every press, even
                                // mid-animation.
                                bloom.snapTo(0f)
                                bloom.animateTo(1f, tween(520, easing = LinearOutSlowInEasing))
                            }
                        }

                        PointerEventType.Release -> scope.launch {
                            scale.animateTo(
                                1f,
                                spring(dampingRatio = 0.5f)
                            )
                        }

                        PointerEventType.Enter, PointerEventType.Move -> {
                            val maxPull = pull.toPx()
                            // Maps position to -1..1 around the center: width 200 and x 150 give
                            // (0.75 - 0.5) * 2 = 0.5, that is half of maxPull. coerceAtLeast(1)
                            // avoids dividing by a zero size, and points outside the element are
                            // clamped.
                            val nx =
                                (p.x / size.width.coerceAtLeast(1) - 0.5f).times(2f).coerceIn(-1f, 1f)
                            val ny =
                                (p.y / size.height.coerceAtLeast(1) - 0.5f).times(2f).coerceIn(-1f, 1f)
                            // Each new animateTo cancels the previous target and continues from
                            // the current value and velocity.
                            scope.launch {
                                offset.animateTo(
                                    Offset(nx * maxPull, ny * maxPull),
                                    spring(Spring.DampingRatioNoBouncy, 400f)
                                )
                            }
                        }
                    }
                }
            }
        }
        .drawWithContent {
            drawContent()
            if (blooming) drawLive {
                val b = bloom.value
                // The bloom can reach 1 between the check and this draw, so nothing is painted
                // then.
                if (b >= 1f) return@drawLive
                val outline = shape.createOutline(size, layoutDirection, this)
                // For a 100x60 element, b = 0 gives a 25px reach and b = 0.5 gives 75px. With
                // reduced motion the reach stays at the full 100px.
                val reach = max(size.width, size.height) * (if (Motion.reduced) 1f else 0.25f + b)
                // Alpha fades as glow * (1 - b), for example 0.225 on a light theme at b = 0.5.
                // The gradient is centered on the press point and confined to the shape's outline.
                drawOutline(
                    outline,
                    Brush.radialGradient(
                        listOf(
                            Color.White.copy(alpha = glow * (1f - b)),
                            Color.White.copy(alpha = 0f)
                        ), center = pressedAt, radius = reach
                    )
                )
            }
        }
        .hoverGlow(shape, isolate = false)
}

/** A soft glow that follows the cursor. Hidden when cursorEffects is off.*/
@Composable
fun Modifier.hoverGlow(
    shape: Shape, radius: Dp = 90.dp, isolate: Boolean = true,
): Modifier {
    val theme = LocalTheme.current
    if (!theme.cursorEffects) return this
    // The glow is much fainter on dark themes than on light ones.
    return polyGlassGlow(
        shape,
        alpha = if (theme.isLight) 0.2f else 0.055f,
        radius = radius,
        isolate = isolate
    )
}
