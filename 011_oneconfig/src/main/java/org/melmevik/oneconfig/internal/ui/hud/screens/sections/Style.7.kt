/*
 * Builds the HUD editor's style panel as two rows of controls. The first row holds the text and
 * background colour swatches, and the second holds the shadow mode, shadow colour and background
 * size controls. Every control reads from a caller-owned MutableState holder. Its edits are
 * written back through updater objects or lambdas that also receive the Hud. The updaters are
 * remembered with the Hud as key, and the text and background chroma lambdas also with onUpdate,
 * so they are rebuilt only when a different Hud or callback is passed in.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.RadioGroup
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget

/**
 * Style panel: text and background colour swatches, the shadow mode selector with its shadow
 * colour swatch, and the background size field.
 *
 *  - The shadow colour swatch is only shown while the shadow is enabled.
 *  - Changing the shadow mode updates the observable state inside a mutable snapshot and then
 *    mirrors the new value onto the [Hud].
 *  - [stickyColor] disables the text `color` swatch and shows it as white.
 */
@Composable
internal fun Style(
    hud: Hud,
    showShadow: MutableState<Boolean>,
    showBg: MutableState<Boolean>,
    bgPadding: MutableState<Float>,
    fullShadow: MutableState<Boolean>,
    chroma: MutableState<Boolean>,
    chromaSpeed: MutableState<Float>,
    shadowChroma: MutableState<Boolean>,
    shadowChromaSpeed: MutableState<Float>,
    shadowColor: MutableState<Color>,
    backgroundChroma: MutableState<Boolean>,
    backgroundChromaSpeed: MutableState<Float>,
    backgroundColor: MutableState<Color>,
    onUpdate: () -> Unit,
    stickyColor: Boolean = false
) {
    // Read once per composition: this value fades the background colour and size cells and
    // disables the size label, so those three always agree.
    val bg = readShowBg(showBg)

    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
        LabeledControl(hudPanelText("text_color", "Text color"), false) {
            Box { PanelSearchTarget("color") {
                // The chroma lambda forwards the toggle state and speed, together with onUpdate,
                // so a chroma change refreshes the caller just as the background one does.
                ColorSwatch(
                    readTextColor(chroma), readChroma(chroma), readChromaSpeed(chromaSpeed),
                    remember(hud) { TextColorUpdater(hud, chroma) },
                    remember(hud, onUpdate) { { en, sp -> updateTextChroma(hud, chroma, chromaSpeed, en, sp, onUpdate) } },
                    enabled = !stickyColor,
                    disabledColor = Color.White.rgb,
                )
            } }
        }
        LabeledControl(hudPanelText("background_color", "Background color"), false) {
            FadingCell(bg) { HudSettingTarget(hud, "backgroundColor") {
                // Unlike the text swatch, this one is never disabled, and it only fades while the
                // background is off.
                ColorSwatch(
                    readBgColor(backgroundColor), readBgChroma(backgroundChroma), readBgChromaSpeed(backgroundChromaSpeed),
                    remember(hud) { BgColorUpdater(hud, backgroundColor) },
                    remember(hud, onUpdate) { { en, sp -> updateBgChroma(hud, backgroundChroma, backgroundChromaSpeed, en, sp, onUpdate) } },
                )
            } }
        }
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
        LabeledControl(hudPanelText("shadow", "Shadow")) {
            // Off wins over fullShadow. For example, showShadow false with fullShadow true still
            // shows Off, and showShadow true with fullShadow false shows Normal.
            val shadowMode = if (!showShadow.value) ShadowMode.Off else if (fullShadow.value) ShadowMode.Full else ShadowMode.Normal
            HudSettingTarget(hud, "showShadow", "fullShadow") {
                // onChange writes both flags inside one mutable snapshot, so readers never see
                // showShadow changed without the matching fullShadow. Choosing Off leaves
                // fullShadow at its last value. Choosing Full sets showShadow, hud.showShadow,
                // fullShadow and hud.fullShadow all to true. No onUpdate is called here.
                RadioGroup(
                    value = shadowMode, options = ShadowMode.entries,
                    onChange = { Snapshot.withMutableSnapshot { showShadow.value = it != ShadowMode.Off; hud.showShadow = showShadow.value; if (showShadow.value) { fullShadow.value = it == ShadowMode.Full; hud.fullShadow = fullShadow.value } } },
                    orientation = Orientation.Horizontal, enabled = true,
                    label = { hudPanelText("mode.${it.name.lowercase()}", it.title) },
                )
            }
        }
        // This cell reads showShadow directly, so it fades as soon as Off is picked. Its chroma
        // lambda is not passed onUpdate.
        FadingCell(showShadow.value) { HudSettingTarget(hud, "shadowColor") {
            LabeledControl(hudPanelText("shadow_color", "Shadow color")) {
                ColorSwatch(
                    shadowColor.value, shadowChroma.value, shadowChromaSpeed.value,
                    remember(hud) { ShadowColorUpdater(hud, shadowColor) },
                    remember(hud) { { en: Boolean, sp: Float -> updateTextShadowChroma(hud, shadowChroma, shadowChromaSpeed, en, sp) } },
                )
            }
        } }
        // The label is disabled while the background is hidden, and the field fades with it.
        LabeledControl(hudPanelText("background_size", "Background size"), !bg) {
            FadingCell(bg) { HudSettingTarget(hud, "backgroundPadding") {
                // The value, range and step come from helpers, and the updater receives onUpdate
                // so padding edits notify the caller.
                NumberField(
                    readBgPadding(bgPadding), bgPaddingRange(), bgPaddingStep(),
                    remember(hud) { BgPaddingUpdater(hud, bgPadding, onUpdate) },
                )
            } }
        }
    }
}
