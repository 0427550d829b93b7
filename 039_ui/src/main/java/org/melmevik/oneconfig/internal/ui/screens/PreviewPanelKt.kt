/*
 * Helpers for a preview panel that animate the board's scale, slide the panel away while collapsed
 * or not yet revealed, lift it by scaling, and draw its surface and tab tint. Single-slot arrays
 * (sizeJob, panel) act as mutable holders that outlive each call. toggleSize writes state.scale,
 * state.target and shown on every frame. previewOffset then reads shown to place the panel.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.internal.themes.GlassTintColor
import org.melmevik.design.ui.theme.PolyThemeData

/**
 * Animates the board between its small and large scale, cancelling any running size animation.
 */
private fun toggleSize(
    state: PreviewPanelState,
    large: Boolean,
    sizeJob: Array<Job?>,
    scope: CoroutineScope,
    scaleRange: State<ClosedFloatingPointRange<Float>>,
    limits: State<Offset>,
    basePx: Offset,
    shown: MutableState<Offset>,
) {
    // The current scale is clamped into the range first, so the animation always starts inside it
    // even if the scale has drifted out.
    val from = state.scale.coerceIn(scaleRange.value.start, scaleRange.value.endInclusive)
    val to = if (large) scaleRange.value.start else scaleRange.value.endInclusive
    val start = clampedTarget(state, limits)
    // Decides per axis whether the target offset follows the growth while the board resizes.
    val keepLeft = start.x + limits.value.x < -start.x
    // Example: start.x = -300 and limits.x = 200 give -100 < 300, so the x offset follows the
    // growth.
    val keepTop = start.y + limits.value.y < -start.y
    // The earlier animation is cancelled before being replaced, so only one job writes scale and
    // target at a time.
    sizeJob[0]?.cancel()
    sizeJob[0] =
        scope.launch {
            // This starts at from with zero initial velocity, and the lambda runs on every frame
            // with the current value.
            androidx.compose.animation.core.animate(
                from,
                to,
                0f,
                animationSpec = Motion.spec(tween(350, easing = FastOutSlowInEasing)),
            ) { value, _ ->
                state.scale = value
                // The growth is measured from the start scale. With basePx (400, 300), from 1 and
                // value 1.5, grown is (200, 150).
                val grown = basePx * (value - from)
                state.target =
                    Offset(
                        start.x + if (keepLeft) grown.x else 0f,
                        start.y + if (keepTop) grown.y else 0f,
                    )
                // shown gets the clamped position, while state.target keeps the unclamped one.
                shown.value = clampedTarget(state, limits)
            }
        }
}

private fun lifecycleValue(lifecycle: State<Lifecycle.State>): Lifecycle.State = lifecycle.value

private fun hoveredValue(hovered: State<Boolean>): Boolean = hovered.value

private fun Density.previewOffset(
    collapse: State<Float>,
    reveal: Animatable<Float, AnimationVector1D>,
    shown: MutableState<Offset>,
    panelPx: Offset,
    tabPx: Offset,
    hiddenGap: Float,
    limits: State<Offset>,
): IntOffset {
    // Collapse and reveal share one slide: the larger pull-out fraction wins.
    val away = awayOffset(shown, panelPx, tabPx, hiddenGap, limits) * maxOf(collapse.value, 1f - reveal.value)
    // Example: with away (500, 0), collapse 0 and reveal 0.25, the factor is 0.75, so 375 is added
    // to shown.x before rounding.
    return IntOffset((shown.value.x + away.x).roundToInt(), (shown.value.y + away.y).roundToInt())
}

private fun previewGraphicsLayer(
    lift: State<Float>,
    graphicsLayer: GraphicsLayerScope,
) {
    // The same lift value on both axes keeps the aspect ratio.
    graphicsLayer.scaleX = lift.value
    graphicsLayer.scaleY = lift.value
}

/**
 * Fills the panel outline with the glass tint, clipped to the height of the tab strip.
 */
private fun DrawScope.tabClipDrawBehind(
    tabPx: Offset,
    panelShape: PanelWithTabShape,
) {
    // The size is saved and restored in finally along with the canvas, so the clip cannot leak
    // into later drawing even if the outline fails.
    val saved = drawContext.size
    drawContext.canvas.save()
    try {
        // The clip spans the full width and runs from the top down to tabPx.y, so only the tab
        // strip gets tinted.
        drawContext.transform.clipRect(0f, 0f, size.width, tabPx.y, ClipOp.Intersect)
        drawOutline(panelShape.createOutline(size, layoutDirection, this), GlassTintColor.fill)
    } finally {
        drawContext.canvas.restore()
        drawContext.size = saved
    }
}

private fun ContentDrawScope.panelDrawWithContent(
    panelShape: PanelWithTabShape,
    theme: PolyThemeData,
) {
    val outline = panelShape.createOutline(size, layoutDirection, this)
    // Flat surface behind the content.
    drawOutline(outline = outline, color = theme.popupBackground)
    // Content is drawn between the fill and the stroke, which keeps the background behind it and
    // the keyline over it.
    drawContent()
    // 1dp keyline on the outline, in front of the content.
    drawOutline(outline = outline, color = theme.borderColor, style = Stroke(width = 1.dp.toPx()))
}

private fun panelOnGloballyPositioned(
    panel: Array<LayoutCoordinates?>,
    coordinates: LayoutCoordinates,
) {
    // Each positioning pass overwrites the slot, so it always holds the latest coordinates.
    panel[0] = coordinates
}
