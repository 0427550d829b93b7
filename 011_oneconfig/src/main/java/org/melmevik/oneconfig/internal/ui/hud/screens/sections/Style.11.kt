/*
 * Lays out the HUD style section as grid rows: background radius and colour, border rows when the
 * caller allows them, and background-merge controls when the hud supports merging. Each control
 * reads a shared MutableState and, on change, writes both that state and the matching hud
 * property. The merge radio turns two boolean states into one three-way MergeMode, and the
 * merge-across-colours cell fades with the merge-background state.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.components.RadioGroup
import org.melmevik.design.ui.components.Switch
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget

// Background, border and merge rows of the HUD style section.
@Composable
private fun styleRows(
    hasBorderOptions: Boolean, hud: Hud,
    bgRadius: MutableState<Int>,
    bgColor: MutableState<Color>, bgChroma: MutableState<Boolean>, bgChromaSpeed: MutableState<Float>,
    borderEnabled: MutableState<Boolean>, borderSize: MutableState<Float>,
    borderColor: MutableState<Color>, borderChroma: MutableState<Boolean>, borderChromaSpeed: MutableState<Float>,
    mergeBackground: MutableState<Boolean>, keepBgWhenHidden: MutableState<Boolean>,
    mergeDiagonally: MutableState<Boolean>, mergeAcrossColours: MutableState<Boolean>,
    col1: Dp,
) {
    GridRow(col1, { backgroundRadiusRow(hud, col1, bgRadius) }, null, { backgroundColourRow(hud, bgColor, bgChroma, bgChromaSpeed) }, null)

    // The border size and colour rows receive borderEnabled, so their display can follow the
    // enabled switch in the first cell.
    if (hasBorderOptions) {
        GridRow(
            col1,
            { borderEnabledRow(hud, borderEnabled) },
            { borderSizeRow(borderEnabled, hud, borderSize) },
            { borderColourRow(borderEnabled, hud, borderColor, borderChroma, borderChromaSpeed) },
            null
        )
    }

    // Merge rows are emitted only when the hud reports that it can merge its background; otherwise
    // neither row is composed.
    if (hud.canMergeBackground()) {
        GridRow(col1, null, null, { mergeBackgroundRow(hud, mergeBackground, keepBgWhenHidden) }, { mergeOptions(hud, mergeBackground, mergeDiagonally) })
        GridRow(col1, null, null, null, { mergeAcrossColoursCell(mergeBackground, hud, mergeAcrossColours) })
    }
}

@Composable
private fun mergeOptions(hud: Hud, mergeBackground: MutableState<Boolean>, mergeDiagonally: MutableState<Boolean>) {
    LabeledControl(hudPanelText("merge", "Merge with neighbours")) {
        mergeDiagonallyOption(hud, mergeBackground, mergeDiagonally)
    }
}

@Composable
private fun mergeDiagonallyOption(hud: Hud, mergeBackground: MutableState<Boolean>, mergeDiagonally: MutableState<Boolean>) {
    // Off wins whenever mergeBackground is false, whatever mergeDiagonally holds. With true and
    // true the mode is Diagonal, and with true and false it is Normal.
    val mergeMode = when {
        !isMergeBackground(mergeBackground) -> MergeMode.Off
        isMergeDiagonally(mergeDiagonally) -> MergeMode.Diagonal
        else -> MergeMode.Normal
    }
    // Both setting names are given because this single radio group drives two hud settings.
    HudSettingTarget(hud, "mergeBackground", "mergeDiagonally") {
        mergeModeRadio(mergeMode, hud, mergeBackground, mergeDiagonally)
    }
}

@Composable
private fun mergeModeRadio(
    mergeMode: MergeMode,
    hud: Hud,
    mergeBackground: MutableState<Boolean>,
    mergeDiagonally: MutableState<Boolean>
) {
    // The change handler is remembered per hud, so it keeps the state objects captured when that
    // hud was first composed here. A different hud builds a new handler.
    RadioGroup(
        mergeMode,
        MergeMode.entries,
        remember(hud) { { mode -> onMergeModeChange(hud, mergeBackground, mergeDiagonally, mode) } },
        toString = remember { { mergeModeLabel(it) } },
        orientation = Orientation.Horizontal,
        compact = true
    )
}

@Composable
private fun mergeAcrossColoursCell(
    mergeBackground: MutableState<Boolean>,
    hud: Hud,
    mergeAcrossColours: MutableState<Boolean>
) {
    // The cell's fade follows mergeBackground, so this switch tracks whether merging is on while
    // keeping its own stored value.
    FadingCell(isMergeBackground(mergeBackground)) {
        mergeAcrossColoursOption(hud, mergeAcrossColours)
    }
}

@Composable
private fun mergeAcrossColoursOption(hud: Hud, mergeAcrossColours: MutableState<Boolean>) {
    HudSettingTarget(hud, "mergeAcrossColours") {
        mergeAcrossColoursLabel(hud, mergeAcrossColours)
    }
}

@Composable
private fun mergeAcrossColoursLabel(hud: Hud, mergeAcrossColours: MutableState<Boolean>) {
    LabeledControl(hudPanelText("merge_colours", "Merge with different colours")) {
        mergeAcrossColoursSwitch(hud, mergeAcrossColours)
    }
}

@Composable
private fun mergeAcrossColoursSwitch(hud: Hud, mergeAcrossColours: MutableState<Boolean>) {
    Switch(
        isMergeAcrossColours(mergeAcrossColours),
        remember(hud) { { checked ->
            Snapshot.withMutableSnapshot {
                setMergeAcrossColours(mergeAcrossColours, checked)
                hud.mergeAcrossColours = checked
            }
        } },
        compact = true
    )
}
