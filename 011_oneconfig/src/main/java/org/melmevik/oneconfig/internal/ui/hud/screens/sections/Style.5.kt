/*
 * Builds the HUD style screen's text controls: bold, italic and underline toggle buttons, a text
 * weight dropdown, and a case type change handler. Each handler writes the new value to a Compose
 * MutableState and copies it onto the Hud inside one mutable snapshot. The composables nest
 * outward: buttons or dropdown, then a labeled control, then a HudSettingTarget keyed by a Hud
 * property name.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot.Companion.withMutableSnapshot
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.Weight
import org.melmevik.oneconfig.internal.ui.components.settings.Dropdown
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget

// Modifier toggles, text weight dropdown and case type settings of the HUD style screen.

private fun toggleUnderline(
    hud: Hud,
    textUnderline: MutableState<Boolean>,
) {
    // The snapshot applies the state write and the Hud write together, so observers never see one
    // without the other.
    withMutableSnapshot {
        setTextUnderline(
            textUnderline,
            !getTextUnderline(textUnderline)
        )
        // Reads the value back through the getter instead of reusing the negation, so the Hud gets
        // whatever the state now holds.
        hud.textUnderline = getTextUnderline(textUnderline)
    }
}

@Composable
private fun modifierToggles(
    hud: Hud,
    textBold: MutableState<Boolean>,
    textItalic: MutableState<Boolean>,
    textUnderline: MutableState<Boolean>,
) {
    // Each toggle shows the current state and flips it on click, and the array order is the order
    // the buttons appear in.
    val toggles = arrayOf(
        ModifierToggle(Modifiers.Bold.icon, hudPanelText("bold", "Bold"), getTextBold(textBold)) { toggleBold(hud, textBold) },
        ModifierToggle(Modifiers.Italic.icon, hudPanelText("italic", "Italic"), getTextItalic(textItalic)) { toggleItalic(hud, textItalic) },
        ModifierToggle(Modifiers.Underline.icon, hudPanelText("underline", "Underline"), getTextUnderline(textUnderline)) { toggleUnderline(hud, textUnderline) },
    )
    ModifierButtons(toggles = toggles.toList())
}

@Composable
private fun modifiersControl(
    hud: Hud,
    textBold: MutableState<Boolean>,
    textItalic: MutableState<Boolean>,
    textUnderline: MutableState<Boolean>,
) {
    LabeledControl(hudPanelText("modifiers", "Modifiers")) {
        modifierToggles(hud, textBold, textItalic, textUnderline)
    }
}

@Composable
internal fun boldSetting(
    hud: Hud,
    textBold: MutableState<Boolean>,
    textItalic: MutableState<Boolean>,
    textUnderline: MutableState<Boolean>,
) {
    // A single target keyed "textBold" wraps all three modifier toggles.
    HudSettingTarget(hud, "textBold") {
        modifiersControl(hud, textBold, textItalic, textUnderline)
    }
}

@Composable
private fun weightDropdown(
    hud: Hud,
    col1: Dp,
    textWeight: MutableState<Weight>,
) {
    // Names are listed in Weight.entries order, so dropdown index i maps back to
    // Weight.entries[i], and the current weight's ordinal picks the selected entry.
    val list = Weight.entries.map { it.name }
    Dropdown(list, getTextWeight(textWeight).ordinal, { setWeightIndex(hud, textWeight, it) }, col1)
}

private fun setWeightIndex(
    hud: Hud,
    textWeight: MutableState<Weight>,
    it: Int,
) {
    withMutableSnapshot {
        // An index outside Weight.entries throws IndexOutOfBoundsException.
        setTextWeight(textWeight, Weight.entries[it])
        hud.textWeight = getTextWeight(textWeight)
    }
}

@Composable
private fun weightControl(
    hud: Hud,
    col1: Dp,
    textWeight: MutableState<Weight>,
) {
    LabeledControl(hudPanelText("weight", "Weight")) {
        weightDropdown(hud, col1, textWeight)
    }
}

@Composable
internal fun weightSetting(
    hud: Hud,
    col1: Dp,
    textWeight: MutableState<Weight>,
) {
    HudSettingTarget(hud, "textWeight") {
        weightControl(hud, col1, textWeight)
    }
}

private fun caseTypeChanged(
    hud: Hud,
    caseType: MutableState<CaseType>,
    type: CaseType,
) {
    withMutableSnapshot {
        setCaseType(caseType, type)
        // The Hud stores the ordinal, so the third CaseType is saved as 2 and reordering CaseType
        // changes what stored values mean.
        hud.caseType = type.ordinal
    }
}

private fun caseTypeEmptyLabel(it: CaseType): String = ""

private fun caseTypeIcon(it: CaseType): String = it.icon
