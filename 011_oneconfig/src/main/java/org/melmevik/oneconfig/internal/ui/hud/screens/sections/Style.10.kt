/*
 * Builds parts of a HUD style panel: a border colour section, a background "keep hidden" switch,
 * merge-mode updates and localized merge-mode titles. Each setting lives in a MutableState
 * mirrored onto the Hud, and every edit writes both inside one mutable snapshot so the UI state
 * and the HUD change together.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.components.Switch
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget

@Composable
private fun borderSection(
    borderEnabled: MutableState<Boolean>,
    hud: Hud,
    borderColor: MutableState<Color>,
    borderChroma: MutableState<Boolean>,
    borderChromaSpeed: MutableState<Float>,
) {
    // The cell is driven by whether the border is enabled, so the colour picker follows that
    // toggle.
    FadingCell(readBorderEnabled(borderEnabled)) {

        HudSettingTarget(hud, "borderColor", "borderChroma", "borderChromaSpeed") { LabeledControl(hudPanelText("border_color", "Border color")) {
            val color = readBorderColor(borderColor)
            val chroma = readBorderChroma(borderChroma)
            val chromaSpeed = readBorderChromaSpeed(borderChromaSpeed)
            // remember(hud) keeps one callback across recompositions and rebuilds it only when a
            // different Hud is shown.
            val onColorChange = remember(hud) { borderColorChangedLambda(hud, borderColor) }
            val onChromaChange = remember(hud) { { enabled: Boolean, speed: Float -> borderChromaChanged(hud, borderChroma, borderChromaSpeed, enabled, speed) } }
            ColorSwatch(color, chroma, chromaSpeed, onColorChange, onChromaChange)
        } }
    }
}

@Composable
private fun backgroundSection(hud: Hud, mergeBackground: MutableState<Boolean>, keepBgWhenHidden: MutableState<Boolean>) {
    // Merging on, or the HUD sitting on a group background, both feed the cell's flag.
    FadingCell(readMergeBackground(mergeBackground) || hud.onGroupBackground()) {
        HudSettingTarget(hud, "keepBgWhenHidden") { LabeledControl(hudPanelText("keep_hidden", "Keep hidden")) {
            Switch(
                readKeepBgWhenHidden(keepBgWhenHidden),
                onCheckedChange = remember(hud) { { value ->
                    Snapshot.withMutableSnapshot {
                        writeKeepBgWhenHidden(keepBgWhenHidden, value); hud.keepBgWhenHidden = value
                    }
                } },
                compact = true,
            )
        } }
    }
}

private fun applyMergeMode(hud: Hud, mergeBackground: MutableState<Boolean>, mergeDiagonally: MutableState<Boolean>, mode: MergeMode) {
    Snapshot.withMutableSnapshot {
        writeMergeBackground(mergeBackground, mode != MergeMode.Off); hud.mergeBackground = readMergeBackground(mergeBackground)
        // Diagonal is only written while merging is on, so Off keeps the last diagonal choice; for
        // example, Off after Diagonal leaves mergeDiagonally true.
        if (readMergeBackground(mergeBackground)) {
            writeMergeDiagonally(mergeDiagonally, mode == MergeMode.Diagonal); hud.mergeDiagonally = readMergeDiagonally(mergeDiagonally)
        }
    }
}

private fun mergeModeTitle(mode: MergeMode): String {
    // A mode named Diagonal gives the key "mode.diagonal", with its title passed alongside.
    val key = mode.name.lowercase()
    return hudPanelText("mode.${key}", mode.title)
}
