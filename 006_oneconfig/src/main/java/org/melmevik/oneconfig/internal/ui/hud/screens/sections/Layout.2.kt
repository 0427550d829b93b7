package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget

private fun setFollowGuiScale(hud: Hud, follow: Boolean) {
    // Returning early when nothing changes keeps customScale from being rescaled twice.
    if (hud.useGuiScale == follow) return
    // A GUI scale of zero or below is treated as 1, so the division above never divides by zero.
    val gui = (Platform.compatibility().options().guiScale.toFloat().takeIf { it > 0f } ?: 1f)
    // Turning follow on folds the old fixed scale into customScale so the on-screen size stays the
    // same: fixed 2, GUI 3, custom 1.5 becomes 1.5 × 2 / 3 = 1.0. Turning it off just records the
    // current GUI scale as fixed.
    if (follow) hud.customScale *= hud.fixedGuiScale / gui else hud.fixedGuiScale = gui
    hud.useGuiScale = follow
}

/** Set the live custom scale inside a mutable snapshot. */
private fun setCustomScaleSnapshot(hud: Hud, value: Float) =
    Snapshot.withMutableSnapshot { hud.customScale = value }

/** Numeric scale field (0.25–4.0×, step 0.25). */
@Composable
private fun scaleField(hud: Hud) {
    val scaleVal = hud.customScale
    // Keyed on hud, so the callback is rebuilt only when a different HUD is shown.
    val onScale = remember(hud) { { v: Float -> setCustomScaleSnapshot(hud, v) } }
    NumberField(
        value = scaleVal,
        onValueChange = onScale,
        range = 0.25f..4f,
        step = 0.25f,
        fillWidth = false,
        suffix = "x",
        width = gridCol3,
        decimals = 2,
        fontSize = 13.sp,
    )
}

/** Scale control: a labeled [scaleField]. */
@Composable
private fun scaleControl(hud: Hud) {
    LabeledControl(hudPanelText("scale", "Scale"), content = { scaleField(hud) })
}

/** Scale setting, shown only for scalable HUDs and bound to the "customScale" setting. */
@Composable
private fun scaleSetting(scalable: Boolean, hud: Hud) {
    if (!scalable) return
    HudSettingTarget(hud, "customScale") {
        scaleControl(hud)
    }
}

/** Updates both the local locked state and the HUD's locked flag inside a mutable snapshot. */
private fun setLockedSnapshot(hud: Hud, locked: MutableState<Boolean>, value: Boolean) =
    Snapshot.withMutableSnapshot { locked.value = value; hud.locked = value }
