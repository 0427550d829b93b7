/*
 * Builds the shared-settings cards that edit several HUDs, or one HUD group, at once.
 * PositionAndScale takes the lock state from the group if there is one, or otherwise resolves it
 * across the loose HUDs, and adds scale rows only when a movable HUD can scale. SharedCard
 * collects a section's shared options, uses an optional background toggle as the card's footer
 * switch, and writes its changes through SharedEdits. For a group's Background section, it also
 * adds a switch that rewrites every member's background merging.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.internal.ui.hud.screens.draggableHuds

@Composable
private fun PositionAndScale(
    huds: List<Hud>,
    query: String,
    group: HudGroup?,
) {
    // A group carries its own lock; loose HUDs share theirs.
    val locked = group?.locked ?: isOn(resolveShared(huds, remember { { hud: Hud -> hud.locked } }))
    // Fall back to every HUD when none of them can be dragged.
    val movable = huds.draggableHuds().ifEmpty { huds }
    // Scale rows appear only if HudGroups.scalable keeps at least one movable HUD. When no HUD is
    // draggable, movable falls back to all HUDs, so scaling is checked across the whole list.
    val scalable = HudGroups.scalable(movable).isNotEmpty()
    // Only loose HUDs can show a mixed lock, because a group supplies a single locked value.
    val mixedLock = group == null && isMixed(resolveShared(huds, remember { { hud: Hud -> hud.locked } }))
    CardSection(
        if (scalable) "Position & Scale" else "Position",
        query,
        "Lock position",
        *(if (scalable) arrayOf("Scale", "Match scale") else emptyArray<String>()),
    ) { col1 ->
        LockPositionRow(huds, group, locked, mixedLock, col1)
        if (scalable) {
            ScaleRows(movable, col1)
        }
    }
}

@Composable
private fun SharedCard(
    section: SharedSection,
    huds: List<Hud>,
    query: String,
    edits: SharedEdits,
    group: HudGroup? = null,
) {
    val options = SharedOptions.shared(section, huds)
    // The card is skipped entirely when the section has no option shared by these HUDs.
    if (options.isEmpty()) return
    // The footer is driven by the option with id "showBackground", but only if it is a
    // SharedToggle. Otherwise the footer value stays null and the switch lambda does nothing.
    val cardSwitch = options.firstOrNull { it.id == "showBackground" } as? SharedToggle
    edits.observe()
    val cardSwitchValue = cardSwitch?.resolve(huds)
    val groupBgLabel = hudPanelText("group_background", "One background for the group")
    val singleBackgroundNoToggle = section == SharedSection.Background &&
        group != null && HudGroups.hasSingleBackground(group)
    val backgroundTakenOver = group != null && HudGroups.isBackgroundTakenOver(group)
    // Sharing is only possible when every member merges its background and draws no border.
    val canShareBackground = group != null &&
        group.huds.all { it.mergesBackground() && !it.borderEnabled }
    CardSection(
        section.title,
        query,
        *options.map { it.label }.toTypedArray(),
        *(if (section == SharedSection.Background && group != null) arrayOf(groupBgLabel) else emptyArray<String>()),
        footerValue = cardSwitchValue?.let { isOn(it) },
        onFooterChanged = remember(cardSwitch, huds, edits) {
            { on: Boolean ->
                if (cardSwitch != null) edits.set(cardSwitch, huds, on)
            }
        },
        footerMixed = cardSwitchValue?.let { isMixed(it) } == true,
    ) {
        Controls("huds_panel.${section.id}", options) {
            if (section == SharedSection.Background && group != null) {
                HudFooterSwitch(
                    label = groupBgLabel,
                    value = when {
                        // The order of the cases matters. A taken-over background always reads
                        // off. Failing that, a single background, or a group that cannot share,
                        // reads on. For example, one bordered member makes the switch read on and
                        // be disabled.
                        backgroundTakenOver -> false
                        singleBackgroundNoToggle -> true
                        !canShareBackground -> true
                        else -> HudGroups.isMergedBackground(group)
                    },
                    enabled = canShareBackground && !backgroundTakenOver,
                    infoTag = "huds_panel.group_background",
                ) { checked ->
                    edits.updateAll(huds) {
                        // Every HUD gets mergesBackground set to the switch value. When the
                        // background is taken over, merged is also forced to true.
                        val opted = copy(mergesBackground = checked)
                        if (backgroundTakenOver) opted.copy(merged = true) else opted
                    }
                }
            }
        }
    }
}
