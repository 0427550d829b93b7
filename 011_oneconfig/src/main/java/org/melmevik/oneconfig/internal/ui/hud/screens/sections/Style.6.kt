/*
 * Builds the style-related settings sections of the HUD editor and keeps local Compose state in
 * step with the Hud it edits. Each section wraps its control in a HudSettingTarget keyed by a
 * setting name and a LabeledControl with a localized label. Controls read their displayed values
 * from MutableState holders through getters. User changes are written back to both the local state
 * and the Hud, and the paired chroma values are grouped inside one mutable snapshot.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.components.RadioGroup
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget

@Composable
private fun caseTypeSection(hud: Hud, caseType: MutableState<CaseType>) {
    HudSettingTarget(hud, "caseType") {
        LabeledControl(hudPanelText("case", "Case")) {
            // The selected value comes from the caseType state, and the options are every CaseType
            // entry in declaration order. A selection is handed to caseTypeChanged with both the
            // hud and the state, so the RadioGroup never writes the state directly.
            RadioGroup(
                getCaseType(caseType),
                CaseType.entries,
                { type -> caseTypeChanged(hud, caseType, type) },
                item = { caseTypeLabel(it) },
                orientation = Orientation.Horizontal,
                enabled = true,
                description = { caseTypeDescription(it) },
            )
        }
    }
}

@Composable
private fun textColorSection(
    hud: Hud,
    textColor: MutableState<Color>,
    textChroma: MutableState<Boolean>,
    textChromaSpeed: MutableState<Float>,
) {
    HudSettingTarget(hud, "textColor") {
        LabeledControl(hudPanelText("text_color", "Text color")) {
            ColorSwatch(
                color = getTextColor(textColor),
                chroma = getTextChroma(textChroma),
                chromaSpeed = getTextChromaSpeed(textChromaSpeed),
                onColorChange = remember(hud) { textColorListener(hud, textColor) },
                onChromaChange = { en, sp ->
                    // Update the local state and the HUD together in one snapshot
                    Snapshot.withMutableSnapshot {
                        setTextChroma(textChroma, en)
                        hud.setTextChroma(en)
                        setTextChromaSpeed(textChromaSpeed, sp)
                        hud.setTextChromaSpeed(sp)
                    }
                    Unit
                },
            )
        }
    }
}

// Updates the local shadow chroma state and the HUD together in one snapshot
private fun updateShadowChroma(
    hud: Hud,
    shadowChroma: MutableState<Boolean>,
    shadowChromaSpeed: MutableState<Float>,
    en: Boolean,
    sp: Float,
) {
    // State writes made inside the block are applied together when it ends, so snapshot readers
    // never see the new enabled flag paired with the old speed.
    Snapshot.withMutableSnapshot {
        setShadowChroma(shadowChroma, en)
        hud.setShadowChroma(en)
        setShadowChromaSpeed(shadowChromaSpeed, sp)
        hud.setShadowChromaSpeed(sp)
    }
}
