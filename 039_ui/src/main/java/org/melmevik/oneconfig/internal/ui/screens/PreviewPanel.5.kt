/*
 * Draws the preview panel's corner resize grip and pull-out tab, and computes where the tab sits
 * and how it scales. Grip alpha, tab offset and lift all come from animated State values, which
 * are read each time a helper runs. Layout coordinates go into single-slot arrays that callers
 * read later.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/** Draws a corner resize grip, faded by the grip's current alpha; nothing is drawn while it is fully hidden. */
private fun DrawScope.drawCornerGrip(right: Boolean, bottom: Boolean, dotColor: Color, cornerRadius: Float, grip: State<Float>) {
    // The grip value scales the colour's own alpha, so alpha 0.8 with grip 0.5 draws at 0.4.
    if (grip.value > 0f) {
        resizeGrip(right, bottom, dotColor.copy(alpha = dotColor.alpha * grip.value), cornerRadius)
    }
}

/** Remembers where the corner grip was laid out. */
private fun captureCorner(cornerAt: Array<LayoutCoordinates?>, coordinates: LayoutCoordinates) {
    // Only slot 0 is used, and each layout pass overwrites it with the latest coordinates.
    cornerAt[0] = coordinates
}

/**
 * The tab's offset: its resting spot, pushed toward the hidden position by how far the reveal
 * animation still has to go, rounded to whole pixels.
 */
private fun Density.tabOffset(
    reveal: Animatable<Float, AnimationVector1D>,
    shown: MutableState<Offset>,
    panelPx: Size,
    tabPx: Size,
    hiddenGap: Float,
    collapse: State<Float>,
    area: Size,
    limits: State<Offset>,
    margin: Float,
): IntOffset {
    // At reveal 1 the away term drops out and the tab rests in place; at reveal 0.25, 75% of the
    // away offset is added.
    val at = restingTab(collapse, area, panelPx, shown, tabPx, hiddenGap, limits, margin) +
        awayOffset(shown, panelPx, tabPx, hiddenGap, limits) * (1f - reveal.value)
    return IntOffset(at.x.roundToInt(), at.y.roundToInt())
}

/**
 * Scales the tab by the lift animation while it is attached, pivoting around the panel's centre
 * measured in tab heights.
 */
private fun GraphicsLayerScope.liftTab(lift: State<Float>, panelPx: Size, tabPx: Size, detached: State<Boolean>) {
    // When detached, the layer keeps its default scale and origin.
    if (!detached.value) {
        scaleX = lift.value
        scaleY = lift.value
        // The origin is in tab-height fractions: a 200 px panel and 40 px tab give y = 0.5 + 2.5 =
        // 3.0. A zero tab height breaks this division.
        transformOrigin = TransformOrigin(0.5f, 0.5f + panelPx.height / tabPx.height / 2f)
    }
}

/** Remembers where the tab was laid out. */
private fun captureTab(tab: Array<LayoutCoordinates?>, coordinates: LayoutCoordinates) {
    tab[0] = coordinates
}

/** Draws the tab's drag grip, fading out as the tab collapses. */
private fun DrawScope.drawTabGrip(dotColor: Color, collapse: State<Float>) {
    // Unlike the corner grip, this always draws, even once collapse reaches 1 and alpha is zero.
    dragGrip(dotColor.copy(alpha = dotColor.alpha * (1f - collapse.value)))
}
