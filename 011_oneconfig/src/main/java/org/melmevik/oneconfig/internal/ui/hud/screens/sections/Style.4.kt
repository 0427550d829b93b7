/*
 * Builds the text-style rows of a HUD settings panel: a font picker, a text size field, and bold
 * and italic switches. Each row is wrapped in HudSettingTarget with its own setting id and
 * labelled through LabeledControl. Every edit runs in Snapshot.withMutableSnapshot, so the panel
 * state and the Hud property change in one commit. Font and style values come from the caller as
 * MutableState, while the size is read directly from the Hud.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.components.BasicSwitch
import org.melmevik.design.ui.components.NumberField
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.HudFontChoice
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget
import org.melmevik.oneconfig.internal.ui.hud.applyHudFontChoice

@Composable
private fun FontSetting(hud: Hud, col1: Dp, fontChoice: MutableState<HudFontChoice>) {
    HudSettingTarget(
        hud = hud,
        settingId = "font",
        virtualIds = *arrayOf("fontFamily"),
    ) {
        LabeledControl(hudPanelText("font", "Font")) {
            val selected by fontChoice
            // Remembered per hud, so the same callback is reused across recompositions and rebuilt
            // only when a different Hud is passed. It sets the picker state and applies the choice
            // to the Hud together.
            val onFontSelected = remember(hud) {
                { choice: HudFontChoice ->
                    Snapshot.withMutableSnapshot {
                        fontChoice.value = choice
                        applyHudFontChoice(hud, choice)
                    }
                }
            }
            HudFontPicker(selected = selected, width = col1, onSelect = onFontSelected)
        }
    }
}

@Composable
private fun TextScaleField(hud: Hud) {
    // The range and step are in percent. A range of 25 to 500 maps to a stored scale of 0.25 to 5,
    // and entering 150 stores 1.5.
    val textScaleRange = 25f..500f
    // Edited as a percentage, stored as a scale factor.
    NumberField(
        value = hud.textScale * 100f,
        onValueChange = remember(hud) {
            { percent: Float ->
                Snapshot.withMutableSnapshot { hud.textScale = percent / 100f }
            }
        },
        range = textScaleRange,
        step = 5f,
        showSlider = false,
        unit = "%",
        width = gridCol2,
        decimals = 2,
        fontSize = 13.sp,
    )
}

@Composable
private fun TextScaleSetting(hud: Hud) {
    HudSettingTarget(hud, settingId = "textScale") {
        LabeledControl(hudPanelText("size", "Size")) {
            TextScaleField(hud)
        }
    }
}

@Composable
private fun SizeSection(hud: Hud) {
    TextScaleSetting(hud)
}

@Composable
private fun FontAndSizeSection(hud: Hud, col1: Dp, fontChoice: MutableState<HudFontChoice>) {
    FontSetting(hud, col1, fontChoice)
    SizeSection(hud)
}

@Composable
private fun TextStyleSection(hud: Hud, col1: Dp, textBold: MutableState<Boolean>, textItalic: MutableState<Boolean>) {
    HudSettingTarget(hud, settingId = "textStyle") {
        LabeledControl(hudPanelText("style", "Style")) {
            // Each switch flips its local state first and then copies the new value into the Hud.
            // A bold value of false becomes true in both places within one snapshot.
            BasicSwitch(remember(hud) { { Snapshot.withMutableSnapshot { textBold.value = !textBold.value; hud.textBold = textBold.value } } }, state = textBold.value)
            BasicSwitch(remember(hud) { { Snapshot.withMutableSnapshot { textItalic.value = !textItalic.value; hud.textItalic = textItalic.value } } }, state = textItalic.value)
        }
    }
}
