/*
 * Builds the Style section of the HUD editor as two cards, Text and Background, that edit a single
 * Hud. styleContent reads the Hud's style fields once into Compose state holders and passes those
 * holders down to the text and background option composables. Each card gets its own option list
 * for reset and can-reset checks. ColorSwatch turns a Compose Color into a PolyColor for a popover
 * picker and reports the picked color and chroma back through callbacks.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.hudFontChoice
import org.melmevik.oneconfig.internal.ui.hud.hudOptionsCanReset
import org.melmevik.oneconfig.internal.ui.hud.resetHudOptions

/**
 * The state holders below are created once and shared by both cards. Each card's reset and
 * can-reset checks use only that card's option list, TEXT_OPTIONS or BACKGROUND_OPTIONS.
 */
@Composable
private fun styleContent(hud: Hud, query: String) {
    // Each holder is keyed on the hud and a reset counter, so it reads hud again when a different
    // Hud is shown or a card is reset; other recompositions do not read hud again.
    val resetGen = remember(hud) { mutableStateOf(0) }
    val fontChoice = remember(hud, resetGen.value) { mutableStateOf(hudFontChoice(hud)) }
    val textBold = remember(hud, resetGen.value) { mutableStateOf(hud.textBold) }
    val textItalic = remember(hud, resetGen.value) { mutableStateOf(hud.textItalic) }
    val textUnderline = remember(hud, resetGen.value) { mutableStateOf(hud.textUnderline) }
    val textWeight = remember(hud, resetGen.value) { mutableStateOf(hud.textWeight) }
    // The stored index is clamped into the CaseType range before the lookup. A negative value
    // selects the first entry, and any value past lastIndex selects the last, so the lookup cannot
    // go out of bounds.
    val caseType = remember(hud, resetGen.value) { mutableStateOf(CaseType.entries[hud.caseType.coerceIn(0, CaseType.entries.lastIndex)]) }
    // Compose's Color(Int) reads the Int as a packed ARGB value, so alpha set in hud.textColor
    // carries into the swatch.
    val textColor = remember(hud, resetGen.value) { mutableStateOf(Color(hud.textColor)) }

    val showShadow = remember(hud, resetGen.value) { mutableStateOf(hud.showShadow) }
    val fullShadow = remember(hud, resetGen.value) { mutableStateOf(hud.fullShadow) }
    val textChroma = remember(hud, resetGen.value) { mutableStateOf(hud.textChroma) }
    val textChromaSpeed = remember(hud, resetGen.value) { mutableStateOf(hud.textChromaSpeed) }
    val shadowColor = remember(hud, resetGen.value) { mutableStateOf(Color(hud.shadowColor)) }
    val shadowChroma = remember(hud, resetGen.value) { mutableStateOf(hud.shadowChroma) }
    val shadowChromaSpeed = remember(hud, resetGen.value) { mutableStateOf(hud.shadowChromaSpeed) }

    val showBackground = remember(hud, resetGen.value) { mutableStateOf(hud.showBackground) }
    val bgColor = remember(hud, resetGen.value) { mutableStateOf(Color(hud.bgColor)) }
    val bgChroma = remember(hud, resetGen.value) { mutableStateOf(hud.bgChroma) }
    val bgChromaSpeed = remember(hud, resetGen.value) { mutableStateOf(hud.bgChromaSpeed) }
    val bgRadius = remember(hud, resetGen.value) { mutableStateOf(hud.bgRadius) }
    val mergeBackground = remember(hud, resetGen.value) { mutableStateOf(hud.mergeBackground) }
    val mergeDiagonally = remember(hud, resetGen.value) { mutableStateOf(hud.mergeDiagonally) }
    val mergeAcrossColours = remember(hud, resetGen.value) { mutableStateOf(hud.mergeAcrossColours) }
    val keepBgWhenHidden = remember(hud, resetGen.value) { mutableStateOf(hud.keepBgWhenHidden) }
    val borderEnabled = remember(hud, resetGen.value) { mutableStateOf(hud.borderEnabled) }
    val borderSize = remember(hud, resetGen.value) { mutableStateOf(hud.borderSize) }
    val borderColor = remember(hud, resetGen.value) { mutableStateOf(Color(hud.borderColor)) }
    val borderChroma = remember(hud, resetGen.value) { mutableStateOf(hud.borderChroma) }
    val borderChromaSpeed = remember(hud, resetGen.value) { mutableStateOf(hud.borderChromaSpeed) }
    // Border controls only apply when the HUD has built-in border options backed by a "borderEnabled" property.
    val hasBorderOptions = hud.hasBuiltInBorderOptions && hud.tree?.getProp("borderEnabled") != null

    // The two cards are stacked with an 8 dp gap between them.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each CardSection receives the search query along with its labels. The labels mix
        // localized hudPanelText lookups, given a key and a fallback, with plain strings.
        CardSection(
            title = hudPanelText("text", "Text"),
            query = query,
            definitionLabels = arrayOf(
                hudPanelText("font", "Font"), hudPanelText("size", "Size"),
                "Font size",
                hudPanelText("modifiers", "Modifiers"), "Bold", "Italic", "Underline", hudPanelText("weight", "Weight"),
                hudPanelText("case", "Case"), "Case Type",
                hudPanelText("color", "Color"), "Text Color",
                hudPanelText("shadow", "Shadow"), hudPanelText("mode.normal", "Normal"), hudPanelText("mode.full", "Full"), hudPanelText("shadow_color", "Shadow color"),
            ),
            onReset = remember(hud) { { resetHudOptions(hud, TEXT_OPTIONS); resetGen.value++ } },
            canReset = hudOptionsCanReset(hud, TEXT_OPTIONS),
        ) { cardPad ->
            // Keyed on the reset counter too, so the rows' callbacks take the new holders after a reset.
            key(resetGen.value) {
                styleTextOptionsContent(
                    hud, fontChoice, textBold, textItalic, textUnderline, textWeight,
                    caseType, textColor, textChroma, textChromaSpeed,
                    showShadow, shadowColor, shadowChroma, shadowChromaSpeed,
                    fullShadow, cardPad,
                )
            }
        }
        // The background card's enabled flag follows the showBackground state. onToggle passes
        // that state holder and the new value to onShowBackgroundToggled. The onToggle and onReset
        // lambdas are remembered with hud (onToggle also with its holder) as the key, so the same
        // instances are reused until the Hud changes or a reset gives a new holder.
        CardSection(
            title = hudPanelText("background", "Background"),
            query = query,
            definitionLabels = arrayOf(
                "Show Background", hudPanelText("radius", "Radius"), hudPanelText("color", "Color"), "Background Color",
                "Merge", hudPanelText("merge", "Merge with neighbours"), hudPanelText("mode.diagonal", "Diagonal"), hudPanelText("merge_colours", "Merge with different colours"),
                hudPanelText("keep_hidden", "Keep hidden"), "Keep Background When Hidden", hudPanelText("border", "Border"), hudPanelText("border_size", "Border size"), hudPanelText("border_color", "Border color"),
            ),
            enabled = showBackground.value,
            onToggle = remember(hud, showBackground) { { value -> onShowBackgroundToggled(hud, showBackground, value) } },
            onReset = remember(hud) { { resetHudOptions(hud, BACKGROUND_OPTIONS); resetGen.value++ } },
            canReset = hudOptionsCanReset(hud, BACKGROUND_OPTIONS),
        ) { cardPad ->
            key(resetGen.value) {
                styleBackgroundOptionsContent(
                    hasBorderOptions, hud,
                    bgRadius, bgColor, bgChroma, bgChromaSpeed,
                    borderEnabled, borderSize, borderColor, borderChroma, borderChromaSpeed,
                    mergeBackground, keepBgWhenHidden, mergeDiagonally, mergeAcrossColours,
                    cardPad,
                )
            }
        }
    }
}

/**
 * onChromaChanged defaults to a no-op, so a caller that leaves it out receives only color changes.
 */
@Composable
private fun ColorSwatch(
    color: Color,
    chroma: Boolean,
    chromaSpeed: Float,
    onColorChanged: (Color) -> Unit,
    onChromaChanged: (Boolean, Float) -> Unit = { _, _ -> },
) {
    // The window is captured during composition, and the click handler checks it for null, so a
    // click does nothing when no window is available.
    val window = currentWindowShort
    ColorSwatchButton(
        color = color,
        chroma = chroma, chromaSpeed = chromaSpeed,
        onChromaChanged = onChromaChanged,
        onClick = {
            if (window != null) {
                // The picker starts from the current color converted with toArgb and allows alpha
                // and chroma. On each change it calls onColorChanged with the raw ARGB first, then
                // onChromaChanged with the picked chroma flag and speed.
                val panel = ColorPickerPanel(
                    color = PolyColor.of(color.toArgb()),
                    allowAlpha = true,
                    supportsChroma = true,
                    title = "Color",
                    onValueChanged = { picked ->
                        onColorChanged(Color(picked.rawArgb))
                        onChromaChanged(picked.chroma, picked.chromaSpeed)
                    },
                )
                // The popover is positioned at the point that contentOriginPx returns for the
                // captured window.
                panel.showAsPopover(window.contentOriginPx())
            }
        },
    )
}
