package org.melmevik.oneconfig.internal.ui.components.picker

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.focusRing
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.accent

// Tooltip body of a picker entry: its display name above its id.
@Composable
private fun TileTooltipContent(
    entry: PickerEntry,
    theme: UITheme,
) {
    Column {
        Text(
            text = entry.displayName,
            style = theme.typography.captionMedium,
            color = theme.textColor,
        )
        // The id uses a fixed 9 sp instead of a theme style, so it does not follow typography
        // changes.
        Text(
            text = entry.id,
            color = theme.textColorSecondary,
            fontSize = 9.sp,
        )
    }
}

// Square tile showing the entry's icon, with a tick in the top end corner when selected.
@Composable
private fun pickerTileContent(
    modifier: Modifier,
    onClick: (() -> Unit)?,
    shape: Shape,
    interaction: MutableInteractionSource,
    entry: PickerEntry,
    enabled: Boolean,
    selected: Boolean,
    background: State<Color>,
    border: State<Color>,
    icon: @Composable (PickerEntry, Modifier, Float) -> Unit,
    contentAlpha: Float,
): Unit = Box(
    modifier = modifier
        .aspectRatio(1f)
        .then(if (onClick != null) Modifier.focusRing(shape) else Modifier)
        .clip(shape)
        .background(background.value, shape)
        .border(1.dp, border.value, shape)
        .hoverable(interaction)
        .then(
            if (onClick == null) Modifier
            else Modifier.oneConfigClickable(
                entry.displayName,
                onClick,
                A11yRole.Option,
                enabled,
                selected,
                shape = shape,
                focusRing = false,
                interactionSource = interaction,
                hoverable = false,
            )
        )
        .padding(5.dp),
    contentAlignment = Alignment.Center,
) {
    // The icon fills the square left after 5 dp of padding on each side; contentAlpha goes to the
    // icon lambda unchanged, and the background, border and tick ignore it.
    icon(entry, Modifier.fillMaxSize(), contentAlpha)
    // Box draws later children above earlier ones, so the tick is composed after the icon to sit
    // on top of it.
    if (selected) {
        // TopEnd is measured inside the 5 dp padding, so the 11 dp tick sits 5 dp in from the
        // tile's corner, on the left in right-to-left layouts.
        Icon(
            "tick",
            accent,
            Modifier.align(Alignment.TopEnd).size(11.dp),
        )
    }
}
