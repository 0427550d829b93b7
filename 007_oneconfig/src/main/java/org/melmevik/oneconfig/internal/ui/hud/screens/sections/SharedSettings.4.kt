package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/**
 * Settings content for a shared selection: the property rows matching [query], then the visibility card.
 */
@Composable
internal fun SharedSettingsBody(query: String, list: List<Hud>, edits: SharedEdits) {
    // Property rows come first, so the visibility card always sits last.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SharedPropertyRows(list, query, edits)
        SharedCard(
            section = SharedSection.Visibility,
            huds = list,
            query = query,
            edits = edits,
        )
    }
}

// ---------------------------------------------------------------------------------------------
// Position & scale
// ---------------------------------------------------------------------------------------------

@Composable
internal fun PositionAndScaleContent(huds: List<Hud>, locked: Boolean, mixedLock: Boolean, group: HudGroup?, scalable: Boolean, movable: List<Hud>, col1: Dp) {
        // Position fields show only the first selected HUD, so huds must not be empty; first()
        // throws on an empty list.
        val second = huds.first()
        HudPositionFields(second, col1) {
                if (scalable) {
                    // Scale of the movable members, editable only while unlocked.
                    LabeledControl(
                        "Scale",
                    ) {
                        // The scale range is converted to Float bounds because the field takes a
                        // Float range.
                        NumberField(
                            HudGroups.scaleOf(movable),
                            { HudGroups.setScale(movable, it) },
                            range = HudGroups.scaleRange(movable).let { it.start.toFloat()..it.endInclusive.toFloat() },
                            step = GROUPS_STEP,
                            decimals = GROUPS_DECIMALS,
                            suffix = "x",
                            enabled = !locked,
                            noStep = false,
                            col3 = gridCol3,
                            fontSize = GROUPS_FONT_SIZE,
                        )
                    }
                }
        }

        // One switch for the whole selection: locks the group when there is one, else every selected HUD.
        SwitchRow(
            "Lock position",
            locked,
            mixedLock,
            { v -> if (group != null) HudGroups.setLocked(group, v) else HudGroups.setLocked(huds, v) },
        )

        // An unlocked group can still hold members that are locked on their own.
        if (!locked) {
            // Computed only while the selection is unlocked, and the note appears only inside a
            // group, where a member's own lock overrides the group's.
            val overriding = huds.any { it.locked }
            if (overriding && group != null) {
                Text(
                    "Some HUDs are locked on their own and hold still inside the group.",
                    color = localTheme.current.textColorSecondary,
                    fontSize = 12.sp,
                )
            }
        }

        // Offer to bring every member to the shared scale when their scales differ.
        if (scalable && !locked) {
            val size = HudGroups.scaleOf(movable)
            if (!HudGroups.hasUniformScale(movable)) {
                // The shared scale is shown to two places in the default locale, e.g. 1.5 becomes
                // "Set every HUD to 1.50x".
                GroupRow("Set every HUD to %.2fx".format(size), "align") { HudGroups.matchScale(movable, size) }
            }
        }
}

private const val GROUPS_DECIMALS = 2

private val GROUPS_FONT_SIZE = 13.sp

/**
 * Quarter steps fit the two shown decimals exactly, e.g. 1.00, 1.25, 1.50.
 */
private const val GROUPS_STEP = 0.25f
