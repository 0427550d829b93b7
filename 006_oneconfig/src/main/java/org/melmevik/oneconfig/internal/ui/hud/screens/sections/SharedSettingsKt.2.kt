/*
 * Compose content for the shared HUD settings section. SharedSettingsContent stacks the shared
 * property rows above a single card that is fixed to the visibility section.
 * PositionAndScaleContent edits position, scale and locking for a selection, either through a
 * group when one is given or on the HUD list directly.
 */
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
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * The shared property rows followed by the shared visibility card, both filtered by [query].
 */
@Composable
internal fun SharedSettingsContent(query: String, list: List<Hud>, edits: SharedEdits) {
    // The card section is fixed here, so this content only ever shows the visibility card.
    val section = SharedSection.Visibility
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SharedPropertyRows(list, query, edits)
        SharedCard(section, list, query, edits)
    }
}

/**
 * The position fields with an optional scale field, the lock switch, a note about HUDs locked on their own,
 * and a row that gives every movable HUD the same scale.
 */
@Composable
private fun <DeclT : Hud> PositionAndScaleContent(
    huds: List<DeclT>,
    locked: Boolean,
    mixedLock: Boolean,
    group: HudGroup?,
    scalable: Boolean,
    movable: List<DeclT>,
    col1: Dp
) {
    // first() throws on an empty list, so callers must pass at least one HUD; that HUD's position
    // fields stand for the whole selection.
    HudPositionFields(huds.first(), col1) {
        if (scalable) {
            LabeledControl("Scale") {
                val scale = HudGroups.scaleOf(movable)
                // The range's bounds are copied into a new closed range, so NumberField clamps to
                // the scale range of the movable HUDs.
                val scaleRange = HudGroups.scaleRange(movable)
                NumberField(
                    value = scale,
                    onChange = { newScale ->
                        HudGroups.setScale(movable, newScale)
                    },
                    range = scaleRange.start.rangeTo(scaleRange.endInclusive),
                    step = 0.25f,
                    integerOnly = false,
                    suffix = "x",
                    enabled = !locked,
                    width = gridCol3,
                    decimals = 2,
                    fontSize = 13.sp
                )
            }
        }
    }
    // The switch shows indeterminate when the selection mixes locked and unlocked HUDs.
    SwitchRow(
        title = "Lock position",
        checked = locked,
        indeterminate = mixedLock,
        onCheckedChange = {
            if (group != null) {
                HudGroups.setLocked(group, it)
            } else {
                HudGroups.setLocked(huds, it)
            }
        }
    )
    if (!locked) {
        // The note only appears when the selection is unlocked, belongs to a group, and at least
        // one HUD has its own lock flag set.
        if (huds.any { it.locked } && group != null) {
            Text(
                text = "Some HUDs are locked on their own and hold still inside the group.",
                color = LocalTheme.current.textColorSecondary,
                fontSize = 12.sp
            )
        }
    }
    if (scalable && !locked) {
        val scale = HudGroups.scaleOf(movable)
        // The match row is only offered while the movable HUDs differ in scale.
        if (!HudGroups.hasUniformScale(movable)) {
            // For example, a scale of 1.5 reads "Set every HUD to 1.50x" (the decimal separator
            // follows the default locale).
            val str = "Set every HUD to %.2fx".format(scale)
            GroupRow(
                title = str,
                icon = "align",
                onClick = { HudGroups.matchScale(movable, scale) }
            )
        }
    }
}
