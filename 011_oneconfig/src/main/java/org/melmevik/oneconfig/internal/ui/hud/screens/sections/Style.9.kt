/*
 * Builds the HUD style panel's background and border controls. Each control is wrapped in a
 * HudSettingTarget keyed by its setting name and laid out as a labeled row. Edits go through
 * setter helpers that write the caller-owned Compose state and the matching Hud property inside
 * one mutable snapshot, so the panel and the HUD change together. The border size row is shown
 * only while the border-enabled state is true.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.components.NumberField
import org.melmevik.design.ui.components.Switch
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget

/** Background color, wrapped as its own HUD setting target. */
@Composable
private fun bgColorTarget(
    hud: Hud,
    bgColorState: MutableState<Int>,
    bgChromaState: MutableState<Boolean>,
    bgChromaSpeedState: MutableState<Float>,
) {
    // The "bgColor" key ties this target to the background setting; the three states are passed
    // through unchanged so the caller keeps ownership of them.
    HudSettingTarget(hud, "bgColor") {
        bgColorContent(hud, bgColorState, bgChromaState, bgChromaSpeedState)
    }
}

/** Border on/off toggle, wrapped as its own HUD setting target. */
@Composable
private fun borderEnabledTarget(hud: Hud, borderEnabledState: MutableState<Boolean>) {
    HudSettingTarget(hud, "borderEnabled") {
        borderEnabledRow(hud, borderEnabledState)
    }
}
@Composable
private fun borderEnabledRow(hud: Hud, borderEnabledState: MutableState<Boolean>) {
    LabeledControl(hudPanelText("border", "Border")) {
        borderEnabledContent(hud, borderEnabledState)
    }
}
@Composable
private fun borderEnabledContent(hud: Hud, borderEnabledState: MutableState<Boolean>) {
    Switch(
        isChecked = readBorderEnabled(borderEnabledState),
        onToggle = remember(hud) { { enabled -> setBorderEnabledInSnapshot(hud, borderEnabledState, enabled) } },
        compact = true,
    )
}

private fun setBorderEnabledInSnapshot(hud: Hud, borderEnabledState: MutableState<Boolean>, enabled: Boolean) {
    // Both writes sit in one mutable snapshot, so they are applied together and observers see the
    // new value in the state and in hud at the same time.
    Snapshot.withMutableSnapshot {
        writeBorderEnabled(borderEnabledState, enabled)
        hud.borderEnabled = enabled
    }
}

/** Border size, only shown while the border is enabled. */
@Composable
private fun borderSizeSection(
    borderEnabledState: MutableState<Boolean>,
    hud: Hud,
    borderSizeState: MutableState<Float>,
) {
    // The enabled state is read during composition, so flipping the border switch recomposes this
    // cell and fades the size control in or out.
    FadingCell(readBorderEnabled(borderEnabledState)) { borderSizeTarget(hud, borderSizeState) }
}

@Composable
private fun borderSizeTarget(hud: Hud, borderSizeState: MutableState<Float>) {
    HudSettingTarget(hud, "borderSize") {
        borderSizeRow(hud, borderSizeState)
    }
}
@Composable
private fun borderSizeRow(hud: Hud, borderSizeState: MutableState<Float>) {
    LabeledControl(hudPanelText("border_size", "Border size")) {
        borderSizeContent(hud, borderSizeState)
    }
}
@Composable
private fun borderSizeContent(hud: Hud, borderSizeState: MutableState<Float>) {
    // The field is limited to 0 to 10 px in steps of 0.5, and every accepted value is written to
    // both the state and hud.
    NumberField(
        value = readBorderSize(borderSizeState),
        onValueChange = remember(hud) { { size -> setBorderSizeInSnapshot(hud, borderSizeState, size) } },
        range = 0f..10f,
        step = 0.5f,
        showButtons = false,
        unit = "px",
        width = gridCol2,
        decimals = 2,
        fontSize = 13.sp,
    )
}

private fun setBorderSizeInSnapshot(hud: Hud, borderSizeState: MutableState<Float>, size: Float) {
    // Same single-snapshot pattern as the border toggle, so the state and hud.borderSize change
    // together.
    Snapshot.withMutableSnapshot {
        writeBorderSize(borderSizeState, size)
        hud.borderSize = size
    }
}

/** Sets BOTH halves of the chroma control and their backing boxes in ONE snapshot. */
private fun setBorderChromaInSnapshot(
    hud: Hud,
    borderChromaState: MutableState<Boolean>,
    borderChromaSpeedState: MutableState<Float>,
    enabled: Boolean,
    speed: Float,
) {
    // Chroma on/off and speed are committed in one snapshot, so nothing can observe the new
    // enabled flag with the old speed.
    Snapshot.withMutableSnapshot {
        writeBorderChroma(borderChromaState, enabled)
        hud.borderChroma = enabled
        writeBorderChromaSpeed(borderChromaSpeedState, speed)
        hud.borderChromaSpeed = speed
    }
}
