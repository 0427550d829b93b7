package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.components.NumberField
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups

/**
 * The shared sections for [huds]: the shared property rows followed by the visibility card.
 */
@Composable
internal fun SharedSettings(huds: Collection<Hud>, query: String) {
    SharedEditsScope(huds) { list, edits ->
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SharedPropertyRows(list, query, edits)
            // The visibility card always comes after the shared property rows.
            SharedCard(SharedSection.Visibility, list, query, edits)
        }
    }
}

/** Scale control for the movable HUDs; disabled while they are locked. */
@Composable
private fun positionAndScaleContent(scalable: Boolean, movable: List<Hud>, locked: Boolean) {
    // When not scalable, nothing is drawn, not even the label.
    if (scalable) {
        LabeledControl("Scale") {
            // The value, bounds and updates all come from the movable HUDs only; locking disables
            // the field rather than hiding it.
            NumberField(
                value = HudGroups.scaleOf(movable),
                onValueChange = { HudGroups.setScale(movable, it) },
                range = HudGroups.scaleRange(movable).let { it.start..it.endInclusive },
                step = 0.25f,
                integerOnly = false,
                unit = "x",
                enabled = !locked,
                width = gridCol3,
                decimals = 2,
                fontSize = 13.sp,
            )
        }
    }
}

/** Locks the group when there is one, otherwise each of the HUDs. */
private fun positionAndScaleLockToggle(group: HudGroup?, huds: List<Hud>, locked: Boolean) {
    // A group is locked as one unit, so its HUDs are not set one by one; without a group, each HUD
    // in huds gets the same lock state.
    if (group != null) HudGroups.setLocked(group, locked) else HudGroups.setLocked(huds, locked)
}
