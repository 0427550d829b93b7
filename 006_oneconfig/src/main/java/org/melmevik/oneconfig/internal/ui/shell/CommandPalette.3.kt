package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.StyledText
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

// One palette row: the icon, the highlighted title, the location and the hover fill.
@Composable
private fun PaletteRow(hit: PaletteHit, query: String, highlighted: Boolean, onHover: () -> Unit, onClick: () -> Unit) {
    val theme = LocalTheme.current
    // This source is also passed to the clickable below, so the hover state here follows the
    // clickable's own pointer events.
    val interaction = rememberInteractionSource()
    val hover by interaction.collectIsHoveredAsState()

    // The highlight follows the mouse: hovering a row moves the keyboard highlight to it.
    LaunchedEffect(hover) { if (hover) onHover() }

    // Fading to the accent at zero alpha rather than to a plain transparent colour keeps the
    // colour channels fixed, so only the alpha changes during the fade.
    val fill by Motion.animateColorAsState(if (highlighted) accent.copy(alpha = 0.18f) else accent.copy(alpha = 0f))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(PaletteRowHeight)
            .clip(theme.buttonShape)
            .background(fill, theme.buttonShape)
            // Click anywhere on the row, not just the text, to activate the hit.
            .oneConfigClickable(
                label = hit.title,
                role = A11yRole.Option,
                selected = highlighted,
                interactionSource = interaction,
                onClick = onClick,
            )
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed icon slot so every title starts at the same x whether or not the hit has an icon.
        Box(Modifier.size(20.dp), contentAlignment = Alignment.Center) {
            // With no icon the slot stays empty but keeps its 20dp width.
            hit.icon?.let { Icon(it, theme.textColorSecondary, Modifier.size(18.dp)) }
        }
        // The weight gives the title all width left over after the icon slot and location, so a
        // long title is ellipsized on one line.
        StyledText(
            highlightMatch(hit.title, query),
            Modifier.weight(1f),
            theme.textColor,
            theme.typography.body.copy(fontSize = 14.sp),
            1,
            TextOverflow.Ellipsis,
            false,
            null,
            null,
            null,
        )
        // A null location draws nothing, and the title takes the freed width.
        hit.location?.let {
            Text(it, color = theme.textColorSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
