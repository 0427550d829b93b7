package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/**
 * Side length of the island's square icon controls.
 */
private val ISLAND_CONTROL = 0.dp

/**
 * Square icon-only button; label is its accessible name.
 */
@Composable
private fun IslandIconButton(icon: String, label: String, onClick: () -> Unit) {
    val theme = LocalTheme.current
    // The same interaction source is handed to the clickable below, so hover events it records
    // drive isHovered and the background tint, which stands in for the disabled ripple.
    val interactionSource = rememberInteractionSource()
    val isHovered by interactionSource.collectIsHoveredAsState()
    // Clip comes before background, so the hover tint is confined to the rounded shape; a corner
    // radius of half the side length fully rounds it.
    Box(
        modifier = Modifier
            .size(ISLAND_CONTROL)
            .clip(OneConfigTheme.shape(ISLAND_CONTROL / 2))
            // Hover highlight is drawn here instead of by the clickable
            .background(if (isHovered) theme.textColor.copy(alpha = 0.08f) else Color.Transparent)
            .oneConfigClickable(
                label = label,
                onClick = onClick,
                role = A11yRole.Button,
                ripple = false,
                interactionSource = interactionSource,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, theme.textColorSecondary, Modifier.size(16.dp))
    }
}

/**
 * Pill content: brand mark + chevron-down.
 * Pure visual content, no click handling.
 */
@Composable
private fun IslandPillContent(modifier: Modifier = Modifier) {
    val theme = LocalTheme.current
    // Padding is chained after the caller's modifier, so caller modifiers apply outside this inner
    // padding.
    Row(
        modifier = modifier
            .padding(start = 12.dp, end = 10.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        BrandMark(size = 20.dp)
        Icon("down", theme.textColorSecondary, Modifier.size(14.dp))
    }
}
