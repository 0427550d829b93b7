package org.melmevik.design.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.PolyThemeData
import kotlin.math.roundToInt

/** Alpha of the text-colour border shown around the track on hover. */
private val TRACK_HOVER_ALPHA = 0.15f

/**
 * The at-rest track fill: the themed [PolyThemeData.controlTrackColor]. The thumb is themeable via
 * [PolyThemeData.controlThumbColor].
 */
fun restTrackColor(theme: PolyThemeData): Color = theme.controlTrackColor

/**
 * An on/off toggle. `mixed = true` renders the indeterminate state, with the thumb at mid-track.
 * `onCheckedChange` receives the next checked value, so a tap on a mixed switch turns it on.
 *
 * When [stateLabel] is set, a state chip ([formOnLabel]/[formOffLabel]/[formMixedLabel]) precedes the
 * track. The optional [label] overrides the chip text as the control's accessible name.
 *
 * The root carries [A11yRole.Switch] and the checked state via the shared `control` modifier; when
 * disabled, the whole row fades to the theme's disabled alpha.
 */
@ExperimentalDesignUiApi
@Composable
fun Switch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    label: String? = null,
    trackColor: Color = Color.Unspecified,
    stateLabel: Boolean = true,
    mixed: Boolean = false,
) {
    val theme = PolyTheme.current
    // The fallback source is remembered, so hover state survives recomposition. A caller-supplied
    // source is shared with the click handling and the hover read.
    val interactions = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by interactions.collectIsHoveredAsState()

    // Mixed wins over checked here too, so the chip and the accessible name match the thumb's
    // notch.
    val stateText = if (mixed) formMixedLabel() else if (checked) formOnLabel() else formOffLabel()
    // Accessible name: explicit label; else the chip text (which already says on/off).
    val desc = label ?: stateText

    // Focus shape: the button shape when the row shows a state chip, else the track's circle.
    val trackShape = if (stateLabel) theme.buttonShape else theme.circleShape

    // The alpha layer covers the whole row, so the chip fades together with the track when
    // disabled.
    Row(
        modifier = modifier
            .graphicsLayer { alpha = if (enabled) 1f else theme.disabledAlpha }
            .control(
                desc,
                onClick = { onCheckedChange(if (mixed) true else !checked) },
                // A11yRole.Switch carries the switch role; checked exposes the toggle state.
                role = A11yRole.Switch,
                enabled = enabled,
                checked = checked,
                shape = trackShape,
                // The track draws its own hover border.
                indication = false,
                interactionSource = interactions,
            ),
        horizontalArrangement = Arrangement.spacedBy(theme.spacing.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With the chip hidden, its text is still used as the accessible name when no label is
        // given.
        if (stateLabel) ControlStateLabel(text = stateText)
        // Hover is gated on enabled, so a disabled switch never shows the hover border even while
        // the pointer is over it.
        SwitchTrack(
            checked = checked,
            hovered = hovered && enabled,
            trackColor = trackColor,
            modifier = Modifier,
            mixed = mixed,
        )
    }
}

@Composable
internal fun ControlStateLabel(text: String) {
    val theme = PolyTheme.current
    Text(
        text = text,
        // Single-line, left-aligned small text; overflow clips.
        modifier = Modifier,
        color = theme.textColorSecondary,
        style = theme.typography.small,
        maxLines = 1,
        overflow = TextOverflow.Clip,
        textAlign = TextAlign.Start,
    )
}

/**
 * The settled visual position of a switch: 0 off, 1 on, 0.5 = the indeterminate "mixed" notch.
 */
private fun switchProgress(checked: Boolean, mixed: Boolean): Float =
    when {
        // Mixed is checked first, so a switch that is both mixed and checked still sits at
        // mid-track.
        mixed -> 0.5f
        checked -> 1f
        else -> 0f
    }

@Composable
fun SwitchTrack(
    checked: Boolean,
    hovered: Boolean,
    trackColor: Color,
    modifier: Modifier,
    mixed: Boolean = false,
) {
    val theme = PolyTheme.current
    val trackShape = theme.circleShape
    // Theme-aware resting track fill, overridable per-instance via `trackColor`.
    val baseFill = if (trackColor.isSpecified) trackColor else restTrackColor(theme)
    // Fades the accent frame in as the switch turns on.
    val progress by animateFloatAsState(
        targetValue = switchProgress(checked, mixed),
        animationSpec = Motion.tweenSpec(Motion.standard),
        label = "switchAccent",
    )
    // The thumb springs to its settled position.
    val thumbProgress by animateFloatAsState(
        targetValue = switchProgress(checked, mixed),
        animationSpec = Motion.spec(spring()),
        label = "switchThumb",
    )
    // Hover outlines the track in a faint text-colour border so it reads as interactive.
    val hoverOverlay by animateColorAsState(
        targetValue = if (hovered) {
            // Only the border colour animates. Going to transparent fades the outline out instead
            // of cutting it off.
            theme.textColor.copy(alpha = TRACK_HOVER_ALPHA)
        } else {
            Color.Transparent
        },
        animationSpec = Motion.tweenSpec(Motion.standard),
        label = "switchBorder",
    )

    // In the mixed state both animations settle at 0.5, so the accent frame shows at half strength
    // while the thumb sits at mid-track.
    Box(
        modifier = modifier
            .size(SwitchDefaults.trackWidth, SwitchDefaults.trackHeight)
            .clip(trackShape)
            // Resting track fill.
            .background(baseFill)
            // Accent frame fading in with `progress`, plus the hover border.
            .formFrame(
                shape = trackShape,
                accent = theme.accentBrush,
                accentAlpha = { progress },
                border = { hoverOverlay },
            )
            .padding(SwitchDefaults.thumbInset),
    ) {
        // The layout step comes before fillMaxHeight and aspectRatio, so it measures the
        // already-square thumb inside the inset padding and places it itself.
        Box(
            modifier = Modifier
                .layout { measurable, constraints ->
                    // The thumb: a square sized to the track height. Take the constrained width as the
                    // slide range, falling back to the thumb's own width when unbounded.
                    val thumb = measurable.measure(constraints)
                    // With an unbounded width the range equals the thumb width, so travel is 0 and
                    // the thumb stays at the leading edge in every state.
                    val width = if (constraints.hasBoundedWidth) constraints.maxWidth else thumb.width
                    layout(width, thumb.height) {
                        // Slide from the leading edge (off) to the trailing edge (on): travel = width − thumb.
                        val start = 0
                        val end = width - thumb.width
                        // The offset is travel times thumbProgress, rounded to whole pixels. With
                        // a 40 px slide range and a 16 px thumb, travel is 24, so off sits at 0,
                        // mixed at 12 and on at 24.
                        thumb.place(((end - start) * thumbProgress).roundToInt(), 0)
                    }
                }
                .fillMaxHeight()
                .aspectRatio(1f)
                // Themable thumb colour.
                .background(theme.controlThumbColor, shape = trackShape),
        )
    }
}
