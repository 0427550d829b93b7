package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

@Composable
private fun MouseButton(
    target: KeyTarget,
    conflicting: Set<Any>,
    at: Offset,
    width: Dp,
    height: Dp,
    shape: Shape
) {
    val theme = OneConfigTheme.current
    val state = state(target, conflicting)
    val selected = KeymapStore.selected == target.id
    // Hover tracking and the click share this source. Passing a null indication removes the
    // default press effect.
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // Tint only when hovered or selected, and never for unavailable keys
    val tint = hoverTint(stateColor(state), (hovered || selected) && state != KeyState.Unavailable)
    // Opaque copies keep the key faces solid even if the theme colours are translucent. Faces sit
    // 6% and rims 20% toward the text colour.
    val baseFace = lerp(theme.componentBackground, theme.textColor, 0.06f).copy(alpha = 1f)
    val baseRim = lerp(theme.componentBackground, theme.textColor, 0.2f).copy(alpha = 1f)
    // With no tint the base colours stay as they are. A tint moves the face only 16% toward it but
    // the rim 55%, so the outline carries most of the colour.
    val face = tint?.let { lerp(baseFace, it, 0.16f) } ?: baseFace
    val rim = tint?.let { lerp(baseRim, it, 0.55f) } ?: baseRim
    Box(modifier = Modifier.offset(at.x.dp, at.y.dp)) {
        KeyTooltip(target, state, !selected) {
            Box(
                modifier = Modifier
                    .size(width, height)
                    .clip(shape)
                    .background(face, shape)
                    .border(if (selected) 2.dp else 1.dp, rim, shape)
                    .hoverable(source)
                    .clickable(interactionSource = source, indication = null) {
                        // Clicking the selected key clears the selection. Clicking any other key
                        // moves the single selection to it.
                        KeymapStore.selected = if (selected) null else target.id
                    }
            )
        }
        if (selected) {
            BindPopover(target, state)
        }
    }
}

// Modifier bitmask: shift = 1, ctrl = 2, alt = 4
internal fun modsOf(ctrl: Boolean, shift: Boolean, alt: Boolean): Byte {
    // Ctrl with alt gives 2 or 4 = 6. All three give 7, so the result always fits in a byte.
    var mods = 0
    if (ctrl) {
        mods = mods or 2
    }
    if (shift) {
        mods = mods or 1
    }
    if (alt) {
        mods = mods or 4
    }
    return mods.toByte()
}
