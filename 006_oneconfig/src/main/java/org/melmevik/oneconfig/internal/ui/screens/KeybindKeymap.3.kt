package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

private val KEY_GAP = 0.dp

@Composable
private fun LegendItem(color: Color, label: String) = OneConfigTheme.current.let { theme ->
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(7.dp).background(color, ledShape()))
        Text(label, color = theme.textColorSecondary, style = theme.typography.caption, maxLines = 1)
    }
}

// Blends the base color towards the theme text color while hovered; with no base color the text color is used.
@Composable
private fun hoverTint(base: Color?, hovered: Boolean): Color? {
    if (!hovered) return base
    val text = OneConfigTheme.current.textColor
    return base?.let { lerp(it, text, 0.3f) } ?: text
}

@Composable
private fun PlacedKey(spec: KeySpec, target: KeyTarget, state: KeyState, unit: Dp, originX: Float) {
    val selected = KeymapStore.selected == target.id
    val src = remember { MutableInteractionSource() }
    val hovered by src.collectIsHoveredAsState()
    // Unavailable keys keep their plain state color even when hovered or selected.
    val tint = hoverTint(stateColor(state), (hovered || selected) && state != KeyState.Unavailable)
    // Size is key units times unit minus the gap; with unit 40.dp and spec.w 1.5 the key is 60.dp
    // wide, since KEY_GAP is 0.
    val width = unit * spec.w - KEY_GAP
    val height = unit * spec.h - KEY_GAP

    // Position is in key units shifted by originX, so spec.x 2 with originX 0.5 lands at 2.5
    // units.
    Box(
        Modifier.offset(x = unit * (originX + spec.x), y = unit * spec.y),
    ) {
        // Box draws later children on top, so the ring sits beneath the key and the popover above
        // it.
        if (selected) SelectionRing(width, height)
        KeyTooltip(target, state, !selected) { placedKeyTooltipContent(state, target, selected, src, spec, width, tint, height) }

        if (selected) BindPopover(target, state)
    }
}
