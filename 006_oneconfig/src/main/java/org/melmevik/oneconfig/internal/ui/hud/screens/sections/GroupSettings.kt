/*
 * Renders the settings panel for a selected HUD group: preset arrange actions, then rows that open
 * subgroups or single HUDs, then settings shared by the group's HUDs. GroupSettings reads
 * HudManager.instancesRevision, so the whole panel recomposes when instances change. Row clicks go
 * out through onOpen as the set of HUDs to show. Both the preset list and the HUD list are built
 * from GroupRow, which handles the hover tint, dimming when disabled, and the tooltip.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.localizedLabel
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.hud.screens.hudGroupMembers
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/** Selected container contents and group-wide controls. */
@Composable
fun GroupSettings(group: HudGroup, query: String, onOpen: (Set<Hud>) -> Unit) {
    // Reading the revision recomposes this section when HUD instances change.
    HudManager.instancesRevision.intValue
    val (subGroups, directHuds) = group.subGroups to group.directHuds
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        PresetActions(group, query)
        CardSection("HUDs", query) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Subgroup rows come before direct HUD rows. An unnamed subgroup is labelled by
                // hudGroupMembers, and clicking it opens all of its HUDs together as one set.
                subGroups.forEach { sub ->
                    GroupRow(sub.name ?: hudGroupMembers(sub), "group") { onOpen(sub.huds.toSet()) }
                }
                // Each direct HUD opens as a one-element set. Its label falls back to the raw
                // title when localizedLabel gives null.
                directHuds.forEach { hud ->
                    GroupRow(hud.title.localizedLabel() ?: hud.title, "right-arrow") { onOpen(setOf(hud)) }
                }
            }
        }
        // The same query filters the shared settings, which receive group.huds.
        SharedSettings(group.huds, query)
    }
}

/** The group's preset actions, one row each. */
@Composable
private fun PresetActions(group: HudGroup, query: String) {
    // The section is skipped when there is no preset, when the preset has no actions, or when
    // fewer than two group members match it. For example, a preset that matches one HUD shows
    // nothing.
    val preset = HudGroups.presetOf(group) ?: return
    if (preset.actions.isEmpty() || HudGroups.presetMembers(group, preset).size < 2) return
    // Locked groups show their preset actions disabled.
    val locked = group.locked
    // Each name is localized once and used twice: as search terms for CardSection and as row
    // labels. The zip pairs each name back with its action by position.
    val names = preset.actions.map { it.name.localizedLabel() ?: it.name }
    CardSection(hudPanelText("arrange", "Arrange"), query, *names.toTypedArray()) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            preset.actions.zip(names).forEach { (action, name) ->
                GroupRow(name, "align", enabled = !locked, description = action.description) {
                    // The action runs on the whole group. It can only fire while the group is
                    // unlocked, because enabled is passed on to the clickable.
                    HudGroups.runPresetAction(group, action)
                }
            }
        }
    }
}

/** Full-width button row with an icon, a label and an optional tooltip. */
@Composable
fun GroupRow(text: String, icon: String, enabled: Boolean = true, description: String? = null, onClick: () -> Unit) {
    val theme = localTheme.current
    val interactionSource = rememberInteractionSource()
    val isHovered by interactionSource.collectIsHoveredAsState()
    // On hover the row animates from transparent to textColor at 10% alpha. Disabled rows never
    // tint.
    val background by animateColorAsState(theme.textColor.copy(alpha = if (isHovered && enabled) 0.1f else 0f))

    TooltipBox(description) {
        // Alpha fades the whole row to 50% when disabled. Padding comes after the clickable, so
        // the click and highlight area covers the padded edges as well.
        Row(
            modifier = Modifier.fillMaxWidth().alpha(if (enabled) 1f else 0.5f).background(background, theme.buttonShape).oneConfigClickable(
                text,
                onClick,
                enabled = enabled,
                shape = theme.buttonShape,
                interactionSource = interactionSource,
            ).padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                icon,
                theme.textColorSecondary,
                Modifier.size(14.dp),
            )
            // weight(1f) gives the label all the width left after the 14dp icon.
            Text(text, Modifier.weight(1f), color = theme.textColor, fontSize = 13.sp)
        }
    }
}
