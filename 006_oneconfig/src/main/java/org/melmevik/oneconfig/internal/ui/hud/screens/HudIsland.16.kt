/*
 * Builds the rows of a HUD island bar as composables that each fill a shared IslandScaffold: a
 * title slot, an optional trailing close button, and a RowScope content slot whose children share
 * the width through equal weights. Nothing is remembered here. What is shown comes from the info
 * objects and parameters, and every action goes back through the caller's callbacks. A side list
 * of library filters decides which entry to highlight by comparing the current filter with the
 * selection parameters.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.KeyCap
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
fun IslandHudRow(
    info: IslandHudInfo,
    onSettings: () -> Unit,
    onToggleHidden: () -> Unit,
    onDelete: () -> Unit,
    onCollapse: () -> Unit,
) {
    // The title gets an empty subtitle, and the trailing close button calls onCollapse.
    IslandScaffold(
        title = { IslandTitle(info.name, "", Modifier.fillMaxWidth()) },
        trailing = { IslandCloseButton(onCollapse) },
    ) {
        IslandButton(
            translated("oneconfig.hud.menu.settings", "Settings"),
            "settings",
            onSettings,
            Modifier.weight(1f),
            ControlStyle.Primary,
        )
        // Label and icon both follow info.hidden. A hidden element offers "Show" with eye-off, and
        // a visible one offers "Hide" with eye. The click always calls onToggleHidden, so the
        // button only changes once the caller's info.hidden changes.
        IslandButton(
            if (info.hidden) translated("oneconfig.hud.menu.show", "Show")
            else translated("oneconfig.hud.menu.hide", "Hide"),
            if (info.hidden) "eye-off" else "eye",
            onToggleHidden,
            Modifier.weight(1f),
            ControlStyle.Ghost,
        )
        if (info.canDelete) {
            IslandButton(
                translated("oneconfig.hud.island.remove", "Remove"),
                "trash",
                onDelete,
                Modifier.weight(1f),
                ControlStyle.Danger,
            )
        } else {
            // keeps the other buttons at the same width when there is no remove button
            Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
fun IslandDragRow(info: IslandDragInfo) {
    val theme = LocalTheme.current
    // The subtitle shows the current position, for example x=12, y=40 gives "X 12  ·  Y 40".
    IslandScaffold(
        title = { IslandTitle(info.title, "X ${info.x}  ·  Y ${info.y}", Modifier.fillMaxWidth()) },
    ) {
        // Each shortcut pair gets weight 1f, so three shortcuts split the row into thirds. An
        // empty map leaves the content slot empty.
        for ((key, label) in info.shortcuts) {
            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                KeyCap(key)
                Text(
                    label,
                    color = theme.textColorSecondary,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Because field is a RowScope extension, callers can use weight inside it. No title is passed, so
 * whatever IslandScaffold uses when title is omitted applies.
 */
@Composable
fun IslandFieldRow(
    onClose: () -> Unit,
    field: @Composable RowScope.() -> Unit,
) {
    IslandScaffold(
        trailing = { IslandCloseButton(onClose) },
        content = field,
    )
}

@Composable
fun IslandLibrarySidebar(
    total: Int,
    onScreen: Int,
    filter: LibraryFilter,
    activeModId: String?,
    otherSelected: Boolean,
    onAll: () -> Unit,
    onOnScreen: () -> Unit,
) {
    Column {
        LazyColumn {
            // "All" is highlighted only when no narrower selection is active. With filter All but
            // activeModId "x", or with otherSelected true, it stays unhighlighted.
            item {
                SidebarEntry(
                    "grid",
                    translated("oneconfig.hud.island.all", "All"),
                    total,
                    filter == LibraryFilter.All && activeModId == null && !otherSelected,
                    onClick = onAll,
                )
            }
            item {
                // This highlight checks only the filter and ignores activeModId and otherSelected.
                SidebarEntry(
                    "eye",
                    translated("oneconfig.hud.island.on_screen", "On screen"),
                    onScreen,
                    filter == LibraryFilter.OnScreen,
                    onClick = onOnScreen,
                )
            }
        }
    }
}
