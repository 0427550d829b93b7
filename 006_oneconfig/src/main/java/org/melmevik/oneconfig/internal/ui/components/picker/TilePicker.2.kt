package org.melmevik.oneconfig.internal.ui.components.picker

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.animateAccentColorAsState
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/** A picker tile that highlights when selected or hovered. */
@Composable
fun <T : PickerEntry> PickerTile(
    entry: T,
    icon: @Composable (entry: T, modifier: Modifier, containerAlpha: Float) -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    tooltip: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    val theme = localTheme.current
    val shape = getPickerTileShape()
    // Remembered so the hover state survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isClickable = enabled && onClick != null

    val backgroundColor by animateAccentColorAsState(
        listOf(selected, isHovered, isClickable),
        if (selected) {
            // An 18% accent is composited over the card background, which gives an opaque tint
            // rather than a see-through fill.
            accent.copy(alpha = 0.18f).compositeOver(theme.modCardBackground)
        } else if (isHovered && isClickable) {
            theme.componentBackground
        } else {
            theme.modCardBackground
        },
    )
    val borderColor by animateAccentColorAsState(
        selected,
        if (selected) accent else theme.borderColor,
    )

    // Dimming is passed to the icon as containerAlpha. The tile's background and border are not
    // faded.
    val iconAlpha = if (enabled) 1f else 0.45f

    PickerTooltip(entry, enabled = tooltip) {
        Box(
            modifier = modifier
                .clip(shape)
                .background(backgroundColor)
                .border(1.dp, borderColor, shape)
                .then(
                    if (onClick != null) {
                        // The same interactionSource feeds isHovered, so hover tracking only works
                        // when onClick is set. Indication is null because the hover and selected
                        // fill above is the feedback.
                        Modifier.selectable(
                            selected = selected,
                            interactionSource = interactionSource,
                            indication = null,
                            enabled = enabled,
                            onClick = onClick,
                        )
                    } else {
                        Modifier
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            icon(entry, Modifier.fillMaxSize(), iconAlpha)
        }
    }
}

/** Wraps [content] in a tooltip for [entry]; shows [content] alone when disabled. */
@Composable
fun PickerTooltip(
    entry: PickerEntry,
    enabled: Boolean = true,
    anchor: Alignment = Alignment.BottomCenter,
    content: @Composable () -> Unit,
) {
    // When disabled, content is shown without a tooltip wrapper and the theme is not read.
    if (!enabled) {
        content()
        return
    }

    val theme = localTheme.current
    TooltipBox(
        {
            BasicText(entry.name, style = TextStyle(color = theme.textColor))
        },
        placement = anchor.toTooltipPlacement(),
        content = content,
    )
}

// Negative vertical bias places the tooltip above; horizontal bias picks start/center/end.
private fun Alignment.toTooltipPlacement(): TooltipPlacement {
    // Alignments that are not a BiasAlignment fall back to below-center.
    val bias = this as? BiasAlignment
    // Only a strictly negative vertical bias counts as above, so Center (0) and CenterStart place
    // the tooltip below.
    val above = (bias?.verticalBias ?: 1f) < 0f
    val horizontal = bias?.horizontalBias ?: 0f
    return when {
        above && horizontal < 0f -> TooltipPlacement.AboveStart
        above && horizontal > 0f -> TooltipPlacement.AboveEnd
        above -> TooltipPlacement.AboveCenter
        horizontal < 0f -> TooltipPlacement.BelowStart
        horizontal > 0f -> TooltipPlacement.BelowEnd
        else -> TooltipPlacement.BelowCenter
    }
}
