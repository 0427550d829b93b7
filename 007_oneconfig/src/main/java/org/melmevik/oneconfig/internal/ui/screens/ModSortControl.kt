/*
 * Mod sorting selector: it builds a list of two built-in sort modes followed by the modes from
 * ModSortModes.all(), shows them as a segmented tab row and records the choice in ModSortStore. A
 * pick either goes straight to applyMode or, for a mode with confirmation text, is held in the
 * pending and confirming state until the anchored confirmation's confirm action calls applyMode.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.ModSortMode
import org.melmevik.oneconfig.api.ui.v1.ModSortModes
import org.melmevik.oneconfig.api.ui.v1.components.AnchoredConfirm
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.Placement
import org.melmevik.oneconfig.api.ui.v1.components.TabItem
import org.melmevik.oneconfig.api.ui.v1.components.TabRow
import org.melmevik.oneconfig.api.ui.v1.components.TabStyle
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.internal.ui.api.ModSortStore
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter

/**
 * The built-in modes have empty onSelect callbacks, so choosing one only changes the stored id.
 */
private val customMode = ModSortMode(
    id = "custom",
    title = "Custom order",
    icon = "dots-grid",
    onSelect = {},
)

private val alphabeticalMode = ModSortMode(
    id = "alphabetical",
    title = "A to Z",
    icon = "capitalized",
    onSelect = {},
)

/**
 * Labels are chosen by id, so any mode whose id is "custom" or "alphabetical" gets the translated
 * label, with its own title passed as the second argument.
 */
private fun label(mode: ModSortMode): String = when (mode.id) {
    "custom" -> translated("oneconfig.mods.sort.custom", mode.title)

    "alphabetical" -> translated("oneconfig.mods.sort.alphabetical", mode.title)

    // Titles of other modes are left untranslated.
    else -> mode.title
}

private fun applyMode(mode: ModSortMode) {
    // The id is stored before onSelect runs, so the callback already sees the new
    // ModSortStore.selectedId.
    ModSortStore.select(mode.id)
    mode.onSelect()
}

/**
 * Segmented mod sort selector: "Custom order", "A to Z", then every
 * [ModSortModes] mode. Picking a mode that has a confirmation opens an
 * anchored confirmation first; other modes apply immediately.
 */
@Composable
fun ModSortControl(modifier: Modifier = Modifier) {
    // The built-ins come first, so if a registered mode reuses one of their ids, the lookup below
    // matches the built-in.
    val modes = listOf(customMode, alphabeticalMode) + ModSortModes.all()
    // A stored id that matches no mode in the list shows "Custom order" as selected.
    val selected = modes.firstOrNull { it.id == ModSortStore.selectedId } ?: customMode
    var confirming by remember { mutableStateOf(false) }
    // Holds customMode only until a mode with a confirmation is picked.
    var pending by remember { mutableStateOf(customMode) }
    Box(
        modifier = modifier.padding(end = pageGutter),
        contentAlignment = Alignment.TopStart,
    ) {
        TabRow(
            tabs = modes.map { mode ->
                TabItem(mode, "", mode.icon, tooltip = label(mode))
            },
            selectedKey = selected,
            onSelectedKeyChange = { mode ->
                if (mode.id != selected.id) {
                    // Picking the tab that is already selected does nothing.
                    if (mode.confirmation == null) {
                        applyMode(mode)
                    } else {
                        pending = mode
                        confirming = true
                    }
                }
            },
            style = TabStyle.Segmented,
            size = ControlSize.Large,
            fillWidth = false,
            tooltipPlacement = TooltipPlacement.BelowCenter,
        )
        // The confirm callback uses the mode that was pending when this composition ran.
        val pendingMode = pending
        // The title appends the mode's confirmation text after the prompt, or an empty string when
        // there is none.
        AnchoredConfirm(
            open = confirming,
            title = "${translated("oneconfig.mods.sort.confirm.title", "Sort by %s?", label(pendingMode))} ${pendingMode.confirmation ?: ""}",
            onConfirm = { applyMode(pendingMode) },
            confirmLabel = pendingMode.confirmLabel ?: translated("oneconfig.mods.sort.confirm", "Switch"),
            confirmStyle = ControlStyle.Primary,
            onDismiss = { confirming = false },
            placement = Placement.BelowEnd,
            destructive = false,
        )
    }
}
