package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.themes.CustomFontPick
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

// Gap between the controls of a flexible editor row, both across a line and between wrapped lines.
private val EditorGap = 8.dp

/**
 * A slot's body in the editor: its family picker plus, when it has a custom font pick, a size
 * slider, laid out in one flexible row, with that slot's problem messages beneath.
 */
@Composable
private fun slotFontRowBody(
    pick: CustomFontPick?,
    slot: FontSlot,
    families: List<String>,
    update: (CustomThemeSpec) -> Unit,
    spec: CustomThemeSpec,
    themeDefault: String,
    label: String,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        FlexibleLayout(horizontalSpacing = EditorGap, verticalSpacing = EditorGap) {
            slotFontRowFields(pick, families, update, spec, slot, themeDefault, label)
        }

        // Problem messages are shown only for a custom pick.
        if (pick != null) {
            FontProblems(slot)
        }
    }
}

/** A slot's family picker plus, when it has a custom font pick, a size slider. */
@Composable
private fun slotFontRowFields(
    pick: CustomFontPick?,
    families: List<String>,
    update: (CustomThemeSpec) -> Unit,
    spec: CustomThemeSpec,
    slot: FontSlot,
    themeDefault: String,
    label: String,
) {
    FontSelect(
        selectedFamily = pick?.family,
        // The leading null entry stands for the theme's own font.
        choices = listOf<String?>(null) + fontChoices(families, pick?.family),
        onSelect = { choice ->
            if (choice != pick?.family) {
                // Reached only when the choice differs from the current family, so reselecting the
                // same entry never calls update and the size adjustment is kept.
                update(
                    if (choice != null) {
                        // A newly chosen family starts at a size adjustment of 0 instead of
                        // inheriting the previous pick's value.
                        spec.withFontPick(slot, CustomFontPick(family = choice, sizeAdjust = 0f))
                    } else {
                        // The leading null entry clears the pick, returning the slot to the
                        // theme's own font.
                        spec.withFontPick(slot, null)
                    },
                )
            }
        },
        choiceLabel = { it ?: themeDefault },
        label = label,
        onPreview = { family -> spec.previewFamily(slot, family) },
    )

    // The slider edits a pick's sizeAdjust, so it is hidden while the slot uses the theme's font.
    if (pick != null) {
        FontSizeSlider(pick.sizeAdjust, label) { size -> spec.setFontSize(slot, size) }
    }
}
