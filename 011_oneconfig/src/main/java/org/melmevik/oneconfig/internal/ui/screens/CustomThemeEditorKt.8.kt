/*
 * Renders the text-font row of the custom theme editor: a font selector always, plus a pixel-font
 * chip, size slider and problem list only when a custom font pick is present. Each callback is
 * remembered against the values it captures, so it is rebuilt when those values change rather than
 * acting on a stale spec.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.Chip
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomFont
import org.melmevik.oneconfig.internal.ui.themes.CustomFontPick
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

@Composable
private fun textFontRowContent(pick: CustomFontPick?, spec: CustomThemeSpec, current: TextFontChoice, options: List<String>, update: (CustomThemeSpec) -> Unit, label: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        FlexibleLayout(horizontalSpacing = EditorGap, verticalSpacing = EditorGap) {
            // Keyed on current, update and spec because the lambda captures all three; a missing
            // key would apply later selections to an outdated spec.
            val onChoiceById = remember(current, update, spec) { { choice: TextFontChoice -> textFontRowChoiceChanged(current, update, spec, choice) } }
            FontSelect(current, options, onChoiceById, ::textFontRowLabel, label, remember(spec) { { family: String -> textFontRowFamilyChanged(spec, family) } })
            // The pixel toggle and size slider only apply while a custom font is picked.
            if (pick != null) {
                // A click passes the inverse of the chip's state: a MINECRAFT font gets
                // withPixelText(false), any other font withPixelText(true).
                Chip(
                    text = translated("oneconfig.themes.fonts.slot.pixel", "Pixel font"),
                    selected = spec.font == CustomFont.MINECRAFT,
                    onClick = remember(update, spec) { { update(spec.withPixelText(spec.font != CustomFont.MINECRAFT)) } },
                    size = ControlSize.Compact,
                )
                FontSizeSlider(pick.sizeAdjust, label, remember(spec) { { size: Float -> textFontRowSizeChanged(spec, size) } })
            }
        }
        // Problems with the text slot's font are only listed while a custom font is picked.
        if (pick != null) FontProblems(spec.textSlot)
    }
}
