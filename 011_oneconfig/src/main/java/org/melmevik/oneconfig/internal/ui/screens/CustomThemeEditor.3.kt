package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomFont
import org.melmevik.oneconfig.internal.ui.themes.CustomFontPick
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

@Composable
private fun TextFontRow(spec: CustomThemeSpec, families: List<String>, update: (CustomThemeSpec) -> Unit) {
    val label = translated("oneconfig.themes.custom.font", "Font")
    val pick = spec.textPick
    // A non-null textPick takes precedence over spec.font, so the dropdown shows the picked family
    // whenever one is set.
    val current = pick?.let { TextFontChoice.Family(it.family) } ?: TextFontChoice.Builtin(spec.font)
    // Built-in fonts first, then the installed families (keeping the picked one listed).
    val options = CustomFont.entries.map(TextFontChoice::Builtin) +
        fontChoices(families, pick?.family).map(TextFontChoice::Family)
    EditorRow(label) {
        // Choosing a built-in font clears textPick, because a leftover pick would otherwise keep
        // overriding it. Choosing a family reuses the existing pick and only swaps its family, so
        // its other settings carry over.
        FontChoiceDropdown(
            selected = current,
            options = options,
            contentDescription = label,
            onSelect = { choice ->
                update(
                    when (choice) {
                        is TextFontChoice.Builtin -> spec.copy(font = choice.font, textPick = null)
                        is TextFontChoice.Family ->
                            spec.copy(textPick = (pick ?: CustomFontPick(choice.family)).copy(family = choice.family))
                    }
                )
            },
        )
    }
}

@Composable
private fun SlotFontRow(label: String, slot: FontSlot, spec: CustomThemeSpec, families: List<String>, update: (CustomThemeSpec) -> Unit) {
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
                    spec.fonts - slot
                } else {
                    // Copying the slot's existing pick keeps its other settings. A slot with no
                    // pick gets a new CustomFontPick for the family.
                    spec.fonts + (slot to (pick ?: CustomFontPick(family)).copy(family = family))
                }
                update(spec.copy(fonts = fonts))
            },
        )
    }
}

fun fullMessage(): String = translated("oneconfig.themes.custom.full", "You can keep up to %d custom themes", 8)
