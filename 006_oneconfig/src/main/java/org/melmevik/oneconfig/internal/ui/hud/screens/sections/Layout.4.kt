package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget

private fun applyStaticWidth(
    hud: Hud,
    staticWidth: MutableState<Boolean>,
    staticW: MutableState<Float>,
    staticH: MutableState<Float>,
    value: Boolean,
) {
    // The state writes inside this snapshot commit together when the block ends, so observers
    // never see the switch on while the width and height fields still hold old values.
    Snapshot.withMutableSnapshot {
        staticWidth.value = value
        hud.staticWidth = value
        // Turning it on seeds the size fields from the HUD; turning it off lets the HUD size itself again.
        if (value) {
            staticW.value = hud.staticW
            staticH.value = hud.staticH
        } else hud.updateAndRecalculate()
    }
}

@Composable
private fun staticWidthContent(
    hud: Hud,
    staticWidth: MutableState<Boolean>,
    staticW: MutableState<Float>,
    staticH: MutableState<Float>,
) {
    SwitchRow(
        hudPanelText("static_size", "Static size"),
        staticWidth.value,
        remember(hud) { { value: Boolean -> applyStaticWidth(hud, staticWidth, staticW, staticH, value) } },
    )
}

/**
 * The panel's "Static size" switch, wrapped in a [HudSettingTarget] under key `staticWidth`.
 * It routes through [applyStaticWidth], so turning it on seeds the size and turning it off recalculates the HUD.
 */
@Composable
internal fun staticWidthSetting(
    hud: Hud,
    staticWidth: MutableState<Boolean>,
    staticW: MutableState<Float>,
    staticH: MutableState<Float>,
) {
    HudSettingTarget(hud, key = "staticWidth") {
        staticWidthContent(hud, staticWidth, staticW, staticH)
    }
}

private fun applyStaticW(hud: Hud, staticW: MutableState<Float>, value: Float) {
    // Updates the field and the HUD together so the shown width and the stored width stay in step.
    Snapshot.withMutableSnapshot {
        staticW.value = value
        hud.staticW = value
    }
}

@Composable
private fun staticWField(
    hud: Hud,
    col1: Dp,
    staticW: MutableState<Float>,
) {
    NumberField(
        value = staticW.value,
        onChange = remember(hud) { { value: Float -> applyStaticW(hud, staticW, value) } },
        clampedRange = 20f..2000f,
        integerOnly = false,
        suffix = "px",
        compact = true,
        width = col1,
        maxLines = 2,
        bordered = false,
        fontSize = 13.sp,
    )
}

/** The panel's "Width" `LabeledControl`, labelled through [hudPanelText] with key `width`, fallback "Width". */
@Composable
internal fun staticWidthFieldRow(hud: Hud, col1: Dp, staticW: MutableState<Float>) {
    LabeledControl(label = hudPanelText("width", "Width")) {
        staticWField(hud, col1, staticW)
    }
}

/** The "Width" row, wrapped in a [HudSettingTarget] under key `staticW`. */
@Composable
internal fun staticWSetting(hud: Hud, col1: Dp, staticW: MutableState<Float>) {
    HudSettingTarget(hud, key = "staticW") {
        staticWidthFieldRow(hud, col1, staticW)
    }
}

private fun applyStaticH(hud: Hud, staticH: MutableState<Float>, value: Float) {
    // Mirrors the width path: the field and the HUD change in one snapshot.
    Snapshot.withMutableSnapshot {
        staticH.value = value
        hud.staticH = value
    }
}

@Composable
private fun staticHField(hud: Hud, staticH: MutableState<Float>) {
    NumberField(
        value = staticH.value,
        onChange = remember(hud) { { value: Float -> applyStaticH(hud, staticH, value) } },
        clampedRange = 8f..2000f,
        integerOnly = false,
        suffix = "px",
        compact = true,
        width = gridCol2,
        maxLines = 2,
        bordered = false,
        fontSize = 13.sp,
    )
}
