package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.Icon
import org.melmevik.oneconfig.api.ui.v1.components.KeyCap
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/** Draws the icon of the binding's mod group, or a small LED dot when the group has no icon. */
@Composable
private fun ModIcon(binding: KeyBinding) {
    val theme = OneConfigTheme.current
    val icon = binding.group.modIcon
    // The fixed 20dp box keeps rows aligned whether an 18dp icon or the 6dp dot is drawn.
    Box(Modifier.size(20.dp), contentAlignment = Alignment.Center) {
        if (icon != null) {
            // No content description is given, so the icon is treated as decorative.
            Icon(icon, null, Modifier.size(18.dp), theme.textColorSecondary)
        } else {
            Box(Modifier.size(6.dp).background(theme.textColorSecondary, ledShape()))
        }
    }
}

/** Renders a keybind as a row of key caps, one per " + "-separated part of its display name.
 * [height] is passed to every cap. [dim] fades the row to 60% opacity. */
@Composable
private fun ComboCaps(bind: OneConfigKeybind, height: Dp, dim: Boolean = false) {
    Row(
        modifier = Modifier.alpha(if (dim) 0.6f else 1f),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each " + " part becomes its own cap, so a name with no separator gives one cap, and an
        // empty name still gives one empty cap.
        bind.displayName().split(" + ").forEach { name ->
            KeyCap(name, height = height)
        }
    }
}
