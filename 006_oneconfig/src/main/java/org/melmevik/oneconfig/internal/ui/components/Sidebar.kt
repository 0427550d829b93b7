/*
 * Draws the shell's left navigation column and its entry rows. Sidebar takes the theme, shell and
 * navigation controller from composition locals and observes the current back-stack entry, which
 * decides which entry is highlighted. The column holds a fixed brand row, a scrolling middle of
 * sections and a fixed "Edit HUD" entry at the bottom. NavigationEntry tracks its own hover
 * through its own interaction source, so callers pass only the selected flag.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.currentBackStackEntryAsState
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.navigation.isOn
import org.melmevik.oneconfig.internal.ui.navigation.sidebarSections
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import org.melmevik.oneconfig.internal.ui.shell.LocalShellNavController
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.surfaceOpacity

/** Width of the shell's sidebar; the page starts right of it. */
val sidebarWidth = 222.dp

private const val BRAND_ICON = "/assets/oneconfig/brand/oneconfig-icon.svg"

/**
 * The shell's sidebar: the brand, then one section per navigation group with an entry per page
 * (the current page highlighted; a click opens its route), and the "Edit HUD" entry at the bottom.
 * With [drawBackground] it paints the sidebar surface itself (the shell's glow layer paints it
 * otherwise).
 */
@Composable
fun Sidebar(drawBackground: Boolean) {
    val theme = LocalTheme.current
    val shell = LocalShell.current
    val controller = LocalShellNavController.current
    // Observed as state, so every navigation recomposes the sidebar and moves the highlight,
    // whether or not the move started from a click here.
    val entry by controller.currentBackStackEntryAsState()
    // Read so that a history change (and the registry behind the sections) recomposes the sidebar.
    shell.navigation.historyRevision
    // With no drawBackground the bare Modifier makes the then() below a no-op, leaving the sidebar
    // unpainted.
    val background = if (drawBackground) {
        Modifier.background(surfaceOpacity(theme, theme.sidebarBackground, shell.appearance.sidebarOpacity, 80f))
    } else {
        Modifier
    }
    // Its three children (brand row, sections, "Edit HUD") get 4.dp gaps between them.
    Column(
        Modifier.width(sidebarWidth).fillMaxHeight().then(background).padding(horizontal = 16.dp, vertical = 19.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().height(40.dp).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null painter skips the icon, and the row shows only the name.
            rememberSvgResourcePainter(BRAND_ICON)?.let { painter ->
                Image(painter, contentDescription = null, modifier = Modifier.size(20.dp), colorFilter = ColorFilter.tint(accent))
            }
            // The brand name is a literal and is not translated, unlike the "Edit HUD" label.
            Text("OneConfig", color = theme.textColor, fontSize = 16.sp)
        }
        // the sections scroll between the brand and "Edit HUD" when they don't fit
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The sections are fetched again on every recomposition, so a recomposition triggered
            // by historyRevision picks up registry changes.
            for (section in sidebarSections()) {
                Text(
                    section.label,
                    modifier = Modifier.padding(start = 8.dp, top = 14.dp, bottom = 4.dp),
                    color = theme.textColorSecondary,
                    fontSize = 11.sp,
                )
                for (item in section.entries) {
                    // Each entry compares its own route against the observed back-stack entry.
                    NavigationEntry(item.icon, item.label, selected = entry.isOn(item.route)) {
                        shell.navigation.navigate(item.route)
                    }
                }
            }
        }
        // Sits outside the weighted scrolling column, so it stays at the bottom however many
        // sections there are; selected keeps its default false, so only hover ever highlights it.
        NavigationEntry("hud", translated("oneconfig.sidebar.edit_hud", "Edit HUD"), onClick = { HudManager.openEditor() })
    }
}

/** One sidebar entry: [icon] and [label], highlighted while [selected] or hovered. */
@Composable
fun NavigationEntry(icon: String, label: String, selected: Boolean = false, onClick: () -> Unit) {
    val theme = LocalTheme.current
    // The same source feeds both the hover read below and oneConfigClickable, so the hover the
    // clickable sees is what colours the row.
    val interactionSource = rememberInteractionSource()
    val hovered by interactionSource.collectIsHoveredAsState()
    val color = if (selected || hovered) theme.textColor else theme.textColorSecondary
    // Selected is checked first and wins over hover: a selected and hovered entry gets the 18%
    // accent fill. A hovered-only entry gets the component background, and a plain entry gets
    // null, which means no background modifier.
    val fill = when {
        selected -> accent.copy(alpha = 0.18f)
        hovered -> theme.componentBackground
        else -> null
    }
    Row(
        Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clip(theme.sideBarNavigationEntryShape)
            .then(if (fill != null) Modifier.background(fill) else Modifier)
            .oneConfigClickable(label, onClick, interactionSource = interactionSource)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the icon switches to the accent when selected; a hovered icon follows the text
        // colour.
        Icon(icon, if (selected) accent else color, Modifier.size(18.dp))
        Text(label, color = color, fontSize = 13.sp)
    }
}
