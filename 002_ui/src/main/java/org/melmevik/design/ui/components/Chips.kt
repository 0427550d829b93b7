package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme

/**
 * A toggleable label chip.
 *
 * A small capsule hosting a label, with an optional leading [icon]. It lights up with the accent on hover
 * and fills with the accent when [selected].
 *
 * @param label the chip text.
 * @param selected whether the chip is in its accent-filled "picked" state.
 * @param onClick invoked when the chip is activated.
 * @param icon an optional icon name shown before the label.
 * @param role accessibility role — [A11yRole.Button] by default.
 * @param sound click sound, forwarded to the interaction modifier.
 */
@ExperimentalDesignUiApi
@Composable
fun Chip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier, icon: String? = null, enabled: Boolean = true, size: ControlSize = ChipDefaults.size, role: A11yRole = A11yRole.Button, contentDescription: String? = null, leading: (@Composable () -> Unit)? = null, trailing: (@Composable () -> Unit)? = null, interactionSource: MutableInteractionSource? = null, sound: UiSound = UiSound.Click) {
    val theme = PolyTheme.current
    // A caller-supplied source is shared with the control modifier, so the hover state read here
    // matches the one that drives interaction. Otherwise a remembered source keeps hover tracking
    // stable across recompositions.
    val source = interactionSource ?: remember { MutableInteractionSource() }

    // Subtle accent wash on hover.
    val interaction by source.collectIsHoveredAsState()
    val rest = ChipDefaults.fill
    // A disabled chip keeps its rest fill even while the pointer is over it.
    val hovered = interaction && enabled
    // The accent is composited over the rest fill, so both animation endpoints are opaque and the
    // wash blends toward a tint of the resting colour.
    val hoverTarget = PolyTheme.accent.copy(alpha = ChipDefaults.HOVER_ACCENT_ALPHA).compositeOver(rest)
    val wash by Motion.animateColorAsState(if (hovered) hoverTarget else rest, label = "chipFill")
    val accentFill by Motion.animateFloatAsState(if (selected) 1f else 0f, label = "chipAccent")
    val chipContent by Motion.animateColorAsState(ChipDefaults.contentColor(selected), label = "chipContent")

    val border = theme.borderColor
    val half = ChipDefaults.shape
    val metrics = ControlDefaults.metrics(size)
    Row(
        modifier = modifier
            .graphicsLayer { alpha = if (enabled) 1f else theme.disabledAlpha }
            .heightIn(min = metrics.height)
            .glassFrame(shape = half, fill = { wash }, border = { border }, accentAlpha = { accentFill }, hover = enabled)
            .control(shape = half, label = contentDescription ?: label, onClick = onClick, enabled = enabled, selected = selected, role = role, indication = false, interactionSource = source, sound = sound)
            .padding(horizontal = ChipDefaults.horizontalPadding(size)),
        horizontalArrangement = Arrangement.spacedBy(ChipDefaults.contentSpacing(size), Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        when {
            leading != null -> leading() // supersedes an icon name
            icon != null -> Icon(icon, null, Modifier.size(ChipDefaults.iconSize(size)), tint = chipContent)
        }
        // The label stays on one line and is ellipsized when space runs out.
        Text(label, Modifier, color = chipContent, style = PolyTheme.typography.body.copy(fontSize = ChipDefaults.fontSize(size), fontWeight = FontWeight.Normal), maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
        trailing?.invoke()
    }
}
