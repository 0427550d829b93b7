/*
 * Holds option key lists for HUD text and background styling, and draws the HUD font picker. The
 * picker builds its choices from the UI font families and the current selection, and shows them in
 * a dropdown. Both a picked entry and font files dropped onto the dropdown reach the caller
 * through onSelect. When the selected choice is a custom family that HudCustomFonts reports
 * missing, an error line appears under the dropdown.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.internal.themes.localTheme
import org.melmevik.design.ui.theme.FontProblemReason
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.settings.Dropdown
import org.melmevik.oneconfig.internal.ui.fonts.fontFileDrop
import org.melmevik.oneconfig.internal.ui.hud.HudCustomFonts
import org.melmevik.oneconfig.internal.ui.hud.HudFontChoice
import org.melmevik.oneconfig.internal.ui.hud.hudFontChoices
import org.melmevik.oneconfig.internal.ui.hud.hudFontLabel
import org.melmevik.oneconfig.internal.ui.screens.fontReasonText
import org.melmevik.oneconfig.internal.ui.themes.UiFonts

/**
 * Text styling option keys, with each colour key followed by its chroma toggle and chroma speed
 * keys.
 */
private val TEXT_OPTIONS = listOf(
    "font", "fontFamily",
    "textScale", "textBold", "textItalic", "textUnderline", "textWeight", "caseType",
    "textColor",
    "textChroma", "textChromaSpeed",
    "showShadow", "fullShadow",
    "shadowColor",
    "shadowChroma", "shadowChromaSpeed",
)

/**
 * Background and border option keys, laid out in the same pattern of colour, then chroma, then
 * speed.
 */
private val BACKGROUND_OPTIONS = listOf(
    "showBackground", "bgRadius",
    "bgColor",
    "bgChroma", "bgChromaSpeed",
    "mergeBackground", "mergeDiagonally", "mergeAcrossColours", "keepBgWhenHidden",
    "borderEnabled", "borderColor", "borderChroma", "borderChromaSpeed", "borderSize",
)

/**
 * The font picker for the HUD text section.
 */
@Composable
private fun HudFontPicker(selected: HudFontChoice, width: Dp, onSelect: (HudFontChoice) -> Unit) {
    // The selected choice is passed in with the families. The dropdown's selectedIndex is
    // choices.indexOf(selected), which is -1 when selected is not in the list.
    val choices = hudFontChoices(UiFonts.families, selected)
    // This is null for any choice that is not a Family, so the missing-font warning below is then
    // skipped.
    val selectedFamily = (selected as? HudFontChoice.Family)?.name
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Font files dropped onto the picker are passed to the drop handler.
        val dropManager = remember(onSelect) {
            { paths: List<String> -> hudFontPickerFilesDropped(onSelect, paths) }
        }
        // The Box puts the file-drop handler around the dropdown. Because the handler is
        // remembered with onSelect as its key, it is rebuilt only when the callback changes.
        Box(modifier = Modifier.fontFileDrop(dropManager)) {
            // Labels are mapped one-to-one from choices, so the index the dropdown reports points
            // at the same position in choices when it is passed on.
            Dropdown(
                options = choices.map(::hudFontLabel),
                selectedIndex = choices.indexOf(selected),
                onSelected = {
                    hudFontPickerIndexSelected(onSelect, choices, it)
                },
                dropdownWidth = width,
            )
        }
        // Warn when the selected custom family isn't available.
        if (selectedFamily != null && HudCustomFonts.missing(selectedFamily)) {
            // The theme is read only when the warning is shown, for the error colour and the small
            // font size.
            val theme = localTheme.current
            // The message text is limited to the picker width and two lines, and is cut with an
            // ellipsis beyond that.
            Text(
                fontReasonText(FontProblemReason.FamilyNotFound, "", selectedFamily),
                modifier = Modifier.width(width),
                color = theme.error,
                fontSize = theme.typography.small.fontSize,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
