/*
 * Shows one editor row where the user picks a font family for a single theme font slot, passing
 * each change to update as a copied spec.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomFont
import org.melmevik.oneconfig.internal.ui.themes.CustomFontPick
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

@Composable
private fun SlotFontRow(label: String, slot: FontSlot, spec: CustomThemeSpec, families: List<String>, update: (CustomThemeSpec) -> Unit) {
    // Null when the slot has no entry in spec.fonts.
    val pick = spec.fonts[slot]
    val themeDefault = translated("oneconfig.themes.fonts.default", "Theme default")
    EditorRow(label) {
        FontFamilyDropdown(
            selected = pick?.family,
            options = fontChoices(families, pick?.family),
            placeholder = themeDefault,
            contentDescription = label,
            onSelect = { family ->
                // No family selected means the slot falls back to the theme default.
                val fonts = if (family == null) {
                    // Removing the key makes pick null on the next render.
                    spec.fonts - slot
                } else {
                    // Copying an existing pick keeps its other fields and swaps only the family.
                    spec.fonts + (slot to (pick ?: CustomFontPick(family)).copy(family = family))
                }
                update(spec.copy(fonts = fonts))
            },
        )
    }
}
