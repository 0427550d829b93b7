package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.LegacyHudMarker
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget
import org.melmevik.oneconfig.internal.ui.hud.screens.placementLabel
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

// Position fields of a HUD, notes on its external placement, and the
// lock-position and follow-GUI-scale switches.
@Composable
private fun hudPositionSettings(
    hud: Hud,
    scalable: Boolean,
    locked: MutableState<Boolean>,
    col1: Dp,
) {
    HudPositionFields(hud, col1) { layoutScalableContent(scalable, hud) }

    // Only shown once the external placement has moved or scaled the HUD
    val placement = hud.externalPlacement?.takeIf { it.moved || it.scaled }
    if (placement != null) {
        val secondary = LocalTheme.current.textColorSecondary
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(placementLabel(placement), color = secondary, fontSize = OneConfigTheme.typography.small.fontSize)
            // The reset hint shows only when the HUD was scaled but not moved; a moved HUD gets
            // just the placement label.
            if (!placement.moved && placement.scaled) {
                Text(hudPanelText("reset_to_follow", "Reset position to follow it"),
                    color = secondary, fontSize = OneConfigTheme.typography.small.fontSize)
            }
        }
    }

    HudSettingTarget(hud, "locked") {
        SwitchRow(hudPanelText("lock_position", "Lock position"), locked.value) {
            layoutLockToggled(hud, locked, it)
        }
    }
    // Legacy HUDs get no follow-GUI-scale switch, while the lock switch above is shown for every
    // HUD.
    if (hud !is LegacyHudMarker) HudSettingTarget(hud, "useGuiScale") {
        SwitchRow(hudPanelText("follow_gui_scale", "Follow GUI scale"), hud.useGuiScale) {
            // Writes made by setFollowGuiScale are applied together when this block ends, so
            // observers never see a half-applied change.
            Snapshot.withMutableSnapshot { setFollowGuiScale(hud, it) }
        }
    }
}
