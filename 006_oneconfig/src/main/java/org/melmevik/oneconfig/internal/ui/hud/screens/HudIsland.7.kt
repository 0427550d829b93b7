/*
 * Builds the compact Compose rows shown in a HUD island toolbar. Each public row fills
 * IslandScaffold's identity slot, an optional trailing slot and a row of controls, and maps its
 * argument's callbacks onto button actions. IslandHudRow reads an IslandHudInfo, IslandDragRow
 * reads an IslandDragInfo, and IslandFieldRow places caller-supplied content beside a search icon.
 * The only local state is the close button's hover flag.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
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
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Side length of the close button; halved to 17.dp for its clip shape.
 */
private val ISLAND_CONTROL = 34.dp
internal val ISLAND_PANEL_TOP_INSET = 1.dp
internal val ISLAND_LIBRARY_HEIGHT = 34.dp

@Composable
fun IslandHudRow(
    info: IslandHudInfo,
    onSettings: () -> Unit,
    onToggleHidden: () -> Unit,
    onDelete: () -> Unit,
    onCollapse: () -> Unit,
) {
    IslandScaffold(
        identity = { IslandText(info.name, "Drag to place", info.color) },
        trailing = { IslandIconButton(UIcon.MINIMIZE, Color.White, info.name, onCollapse) },
    ) {
        // Passes no click action, so this button only shows state: edit icon and "Editing" while
        // info.editing is true, otherwise the drag icon and the element's name.
        IslandIconButton(if (info.editing) UIcon.EDIT else UIcon.DRAG, info.color, if (info.editing) "Editing" else info.name)
        IslandToggle(info.enabled, "Enabled", onToggleHidden)
        IslandIconButton(UIcon.SETTINGS, info.color, "Settings", onSettings)
        IslandIconButton(UIcon.DELETE, Color.White, "Delete", onDelete)
    }
}

@Composable
fun IslandDragRow(info: IslandDragInfo) {
    val theme = LocalTheme.current
    IslandScaffold(identity = { IslandText(info.provider, info.detail) }) {
        // The Adopt button appears only when info.adoptable is true; the four buttons below always
        // show.
        if (info.adoptable) IslandButton("A", "Adopt", theme.vanillaColor) { info.onAdopt() }
        // Each edit button forwards a fixed key ("font", "color", "style", "hide") to the single
        // onEdit callback.
        IslandButton("F", "Font", Color.White) { info.onEdit("font") }
        IslandButton("C", "Color", theme.textSecondaryColor) { info.onEdit("color") }
        IslandButton("S", "Style", theme.textSecondaryColor) { info.onEdit("style") }
        IslandButton("H", "Hide", Color.White) { info.onEdit("hide") }
    }
}

/**
 * Uses an expression body; the search icon gets no action and the caller's field content fills the
 * control row.
 */
@Composable
fun IslandFieldRow(
    onClose: () -> Unit,
    field: @Composable RowScope.() -> Unit,
) = IslandScaffold(
    identity = { IslandIconButton(UIcon.SEARCH, Color.White, "Search") },
    trailing = { IslandCloseButton(onClose) },
    content = field,
)

@Composable
private fun IslandCloseButton(onClose: () -> Unit) {
    val theme = LocalTheme.current
    val source = rememberInteractionSource()
    // Reads the same interaction source given to oneConfigClickable, so hovering tints the
    // background with textColor at 0.08 alpha.
    val hovered by source.collectIsHoveredAsState()
    Box(
        Modifier.size(ISLAND_CONTROL).clip(OneConfigTheme.shape(ISLAND_CONTROL / 2)).background(if (hovered) theme.textColor.copy(0.08f) else Color.Transparent)
            .oneConfigClickable(translated("oneconfig.button.close", "Close"), onClose, A11yRole.Button, focusable = false, source = source),
        contentAlignment = Alignment.Center,
    ) { Icon("close", theme.textColor, Modifier.size(18.dp)) }
}
