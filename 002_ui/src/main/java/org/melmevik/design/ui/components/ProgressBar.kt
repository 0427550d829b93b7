package org.melmevik.design.ui.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.isSpecified
import kotlin.math.roundToInt
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.a11y
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ThemeStyle

/** A progress bar: a determinate bar fills to [progress] ([0, 1]); a null [progress] is indeterminate — a short segment that traverses the track continuously.
 * Determinate progress eases between values. Under "reduce motion" the whole track fills at half opacity — the bar still reads as busy (not frozen) but stops moving.
 */
@ExperimentalDesignUiApi
@Composable
fun ProgressBar(
    progress: Float?, modifier: Modifier = Modifier, size: ControlSize = ControlSize.Compact, tint: Color = Color.Unspecified, trackColor: Color = Color.Unspecified,
    /** Bar thickness across the fill axis; Unspecified uses the default thickness for [size]. */
    thickness: Dp = Dp.Unspecified,
    orientation: Orientation = Orientation.Horizontal,
) {
    val theme = PolyTheme.current
    val shape = theme.shapes.pill
    // Pixel renders a square bar with a square fill.
    val rounded = theme.style != ThemeStyle.Pixel
    val track = if (trackColor.isSpecified) trackColor else ProgressBarDefaults.trackColor(theme)
    val fill = if (tint.isSpecified) SolidColor(tint) else theme.accentBrush

    // Out-of-range input is clamped; 1.3 is treated as 1.
    val target = progress?.coerceIn(0f, 1f)
    // When progress is null the animation eases toward 0, and the value is not drawn.
    val animated by animateFloatAsState(targetValue = target ?: 0f, animationSpec = Motion.tweenSpec(PROGRESS_MILLIS), label = "progress")

    val reduceMotion = Motion.reduced
    /** Segment start in 0..1 track lengths; null when determinate or under reduced motion. */
    val segmentFraction: State<Float>? = if (target != null || reduceMotion) null else {
        val infinite = rememberInfiniteTransition("progressSweep")
        // Linear easing keeps the segment at a constant speed, and each cycle restarts from 0.
        infinite.animateFloat(initialValue = 0f, targetValue = 1f, animationSpec = infiniteRepeatable(tween(ProgressBarDefaults.INDETERMINATE_MILLIS, easing = LinearEasing)), label = "progressSweep")
    }

    // Rounds to whole percent, so 0.456 reads as "46%".
    val description = target?.let { "${(it * 100).roundToInt()}%" } ?: layoutString("oneconfig.ui.loading", "Loading")
    val bar = if (thickness.isSpecified) thickness else ProgressBarDefaults.thickness(size)
    val vertical = orientation == Orientation.Vertical

    // The clip must come before drawBehind so the off-track parts of the sweep and the square fill
    // corners stay inside the bar shape.
    Box(modifier = modifier.then(if (vertical) Modifier.fillMaxHeight().width(bar) else Modifier.fillMaxWidth().height(bar)).a11y(description, A11yRole.ProgressBar, null, null, shape, false).semantics { progressBarRangeInfo = if (target != null) ProgressBarRangeInfo(target, 0f..1f) else ProgressBarRangeInfo.Indeterminate }.clip(shape).drawBehind {
        // The draw area; `size` alone would name the ControlSize parameter here.
        val area = this.size
        /** length along the fill axis */
        val length = if (vertical) area.height else area.width
        // Half the thinner side gives fully round ends; a 6-pixel bar gets a radius of 3.
        val through = if (rounded) CornerRadius(area.minDimension / 2f) else CornerRadius.Zero
        drawRoundRect(color = track, cornerRadius = through)
        fun segment(start: Float, extent: Float, alpha: Float = 1f) {
            // For length 100, start 0 and extent 30, the top edge is at 70, so the fill covers 70
            // to 100 and grows upward from the bottom.
            if (vertical) {
                // Fill from the bottom; length measured from the start keeps `start` meaning "distance traveled" in both orientations.
                drawRoundRect(brush = fill, topLeft = Offset(0f, length - start - extent), size = Size(area.width, extent), cornerRadius = through, alpha = alpha)
            } else {
                drawRoundRect(brush = fill, topLeft = Offset(start, 0f), size = Size(extent, area.height), cornerRadius = through, alpha = alpha)
            }
        }

        if (target != null) {
            // At exactly 0 nothing is drawn, so an empty bar shows only the track.
            if (animated > 0f) segment(0f, length * animated)
        } else if (segmentFraction == null) {
            segment(0f, length, alpha = REDUCED_FILL_ALPHA)
        } else {
            // With length 100 the segment is 40 long and its start sweeps from -40 to 100, so it
            // enters and leaves fully hidden.
            val segmentLength = length * SEGMENT_FRACTION
            // The sweep ranges fully off-track on both sides, so the segment never pops in at an edge.
            segment(segmentFraction.value * (length + segmentLength) - segmentLength, segmentLength)
        }
    })
}

internal const val TRACK_ALPHA = 0.35f
private const val SEGMENT_FRACTION = 0.4f
private const val REDUCED_FILL_ALPHA = 0.5f
private const val PROGRESS_MILLIS = 250
