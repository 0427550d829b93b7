package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.Composable
import org.melmevik.design.ui.components.Text
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.GroupSettings
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.Layout
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.Settings
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.SharedLayout
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.SharedSettings
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.SharedStyle
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.Style

/**
 * The studio's settings panel for [huds] (the members of [group], when a group is selected): for one HUD the Layout,
 * Style and Settings sections; for several the shared Layout, Style and Settings sections instead. Every change is
 * applied to each HUD at once and saved with the HUD when the editor closes.
 */
@Composable
internal fun HudSettingsPanel(huds: List<Hud>, group: HudGroup?) {
    val hud = huds.first()
    Text(group?.let { it.name ?: it.id } ?: huds.joinToString { hudLabel(it) })
    // Several HUDs: the shared Layout, Style and Settings sections; each change applies to all of them. A group's
    // Settings section lists its members (a click opens one) and its preset's actions before the shared settings.
    if (huds.size > 1) {
        SharedLayout(huds, "", group)
        SharedStyle(huds, "", group)
        if (group != null) GroupSettings(group, "") { opened -> openGroupMembers(group, opened) }
        else SharedSettings(huds, "")
        return
    }

    // One HUD: the editor's Layout section (position and scale, size and alignment, padding), Style section (text and
    // background cards) and Settings section (the HUD's own options, visibility).
    Layout(hud, "")
    Style(hud, "")
    Settings(hud, "")
}

/** Enters [group] and selects [opened] (one of its HUDs, or the members of one of its sub-groups). */
private fun openGroupMembers(group: HudGroup, opened: Set<Hud>) {
    HudDesignSession.enteredGroup = group
    HudDesignSession.activeSelection = opened.toList()
    HudDesignSession.activeGroup = group.subGroups.firstOrNull { it.huds.toSet() == opened }
}
