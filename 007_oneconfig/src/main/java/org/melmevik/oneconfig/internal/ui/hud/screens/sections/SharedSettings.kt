/*
 * Builds the shared Layout, Style and Settings sections used when one or more HUDs are edited
 * together. Each public section sends its HUDs through SharedContent, which copies them to a list,
 * renders nothing for an empty selection, repairs each HUD's static size in an effect, and wraps
 * the section in HudSettingsContent with one remembered SharedEdits. Sections filter themselves
 * against the search query, and PositionAndScale takes lock state from the group first, then from
 * the HUDs.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.internal.ui.hud.HudSettingsContent
import org.melmevik.oneconfig.internal.ui.hud.repairHudStaticSize
import org.melmevik.oneconfig.internal.ui.hud.screens.draggableHuds

/**
 * Anything but a Single, such as Mixed, reads as false, so a selection with both locked and
 * unlocked HUDs counts as unlocked.
 */
private fun SharedValue<Boolean>.isOn(): Boolean = (this as? SharedValue.Single)?.value ?: false

private fun SharedValue<*>.isMixed(): Boolean = this is SharedValue.Mixed

@Composable
private fun SharedContent(huds: Collection<Hud>, content: @Composable (List<Hud>, SharedEdits) -> Unit) {
    val list = huds.toList()
    // Returning here, before LaunchedEffect or remember, means an empty selection renders nothing.
    if (list.isEmpty()) return
    // Keyed on the list, so the repair runs after composition and again whenever the selected HUDs
    // change.
    LaunchedEffect(list) { list.forEach(::repairHudStaticSize) }
    // remember keeps one SharedEdits for this spot in composition across recompositions.
    HudSettingsContent(list) { content(list, remember { SharedEdits() }) }
}

@Composable
fun SharedLayout(huds: Collection<Hud>, query: String, group: HudGroup? = null) = SharedContent(huds) { huds, _ ->
    Options(
        query = query, label = "Layout",
        synonyms = listOf("anchor", "margins", "offset", "position", "scale", "lock", "up", "down", "reset", "sync"),
        matches = group == null || group.visible || group.locked || Text("Show") matchesQuery query,
    ) {
        // Visibility, lock and reset controls for the group appear only when a group is being
        // edited.
        if (group != null) {
            GroupVisibility(huds, group)
            GroupLock(huds, group)
            GroupReset(huds, group)
        }
        PlacementControls(huds, group, query)
        PositionInputs(huds, query, group)
        PositionAndScale(huds, query, group)
        if (group?.canNest == true) Nest(huds, group)
    }
}

@Composable
fun SharedStyle(huds: Collection<Hud>, query: String) = SharedContent(huds) { huds, edits ->
    Column(modifier = Modifier.sectionFilter(query, "Style", listOf("border", "colour", "color", "outline", "background"))) {
        SharedThemeAndColor(huds, query)
        BorderSection(huds, query, edits)
    }
}

@Composable
fun SharedSettings(huds: Collection<Hud>, query: String) = SharedContent(huds) { huds, edits ->
    Column(modifier = Modifier.sectionFilter(query, "Settings", listOf("structured", "reset to defaults"))) {
        HudStructuredSettings(huds, query)

        // The destructive reset renders only when spacedExpand returns true, and it acts on every
        // selected HUD.
        if (spacedExpand(query, null, Text("Advanced"), Text("Reset to defaults"))) {
            Button(
                onClick = { huds.forEach { it.resetToDefaults() } },
                style = ButtonStyle.Destructive,
            ) { Text("Reset to defaults") }
        }
    }
}

@Composable
private fun PositionAndScale(huds: List<Hud>, query: String, group: HudGroup?) {
    // A group's own lock wins; otherwise the lock state is resolved across the selected HUDs
    val locked = group?.locked ?: resolveShared(huds) { it.locked }.isOn()
    // With no draggable HUDs, scaling falls back to the whole selection.
    val movable = draggableHuds(huds).ifEmpty { huds }
    val scalable = HudGroups.scalable(movable).isNotEmpty()
    // The mixed flag is computed only without a group, because a group's own lock gives one
    // definite state.
    val mixedLock = if (group == null) resolveShared(huds) { it.locked }.isMixed() else false
    CardSection(
        if (scalable) "Position & Scale" else "Position",
        query,
        "Lock position",
        *(if (scalable) arrayOf("Scale", "Match scale") else emptyArray()),
    ) { col1: Dp ->
        LockPositionRow(huds, locked, mixedLock, group, col1)
        // Scale rows act on the movable HUDs, while the lock row covers every selected HUD.
        if (scalable) ScaleRows(movable, col1)
    }
}
