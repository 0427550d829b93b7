/*
 * Holds option key lists for HUD text and background styling, and draws the HUD font picker. The
 * picker builds its choices from the UI font families and the current selection, and shows them in
 * a dropdown. Both a picked entry and font files dropped onto the dropdown reach the caller
 * through onSelect. When the selected choice is a custom family that HudCustomFonts reports
 * missing, an error line appears under the dropdown.
 *
 * The Style section of the HUD editor (the pieces Style.2 to Style.12 merged here): two cards, Text
 * and Background, that edit a single Hud. styleContent reads the Hud's style fields once into
 * Compose state holders and passes those holders down to the text and background rows. Every edit
 * writes the holder and the matching Hud property inside one mutable snapshot, so the panel and the
 * HUD change together.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.Snapshot.Companion.withMutableSnapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.nio.file.Path
import org.melmevik.compose.render.PolyColor
import org.melmevik.design.ui.components.ColorSwatchButton
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.NumberField
import org.melmevik.design.ui.components.RadioGroup
import org.melmevik.design.ui.components.Switch
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.theme.FontProblemReason
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.Weight
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.settings.Dropdown
import org.melmevik.oneconfig.internal.ui.fonts.fontFileDrop
import org.melmevik.oneconfig.internal.ui.hud.HudCustomFonts
import org.melmevik.oneconfig.internal.ui.hud.HudFontChoice
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget
import org.melmevik.oneconfig.internal.ui.hud.HudSettingsContent
import org.melmevik.oneconfig.internal.ui.hud.applyHudFontChoice
import org.melmevik.oneconfig.internal.ui.hud.hudFontChoice
import org.melmevik.oneconfig.internal.ui.hud.hudFontChoices
import org.melmevik.oneconfig.internal.ui.hud.hudFontLabel
import org.melmevik.oneconfig.internal.ui.hud.hudOptionsCanReset
import org.melmevik.oneconfig.internal.ui.hud.repairHudStaticSize
import org.melmevik.oneconfig.internal.ui.hud.resetHudOptions
import org.melmevik.oneconfig.internal.ui.screens.fontReasonText
import org.melmevik.oneconfig.internal.ui.screens.installDroppedFonts
import org.melmevik.oneconfig.internal.ui.themes.UiFonts
import org.melmevik.oneconfig.internal.ui.themes.localTheme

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
            { paths: List<Path> -> hudFontPickerFilesDropped(onSelect, paths) }
        }
        // The Box puts the file-drop handler around the dropdown. Because the handler is
        // remembered with onSelect as its key, it is rebuilt only when the callback changes.
        Box(modifier = Modifier.fontFileDrop(dropManager)) {
            // Labels are mapped one-to-one from choices, so the index the dropdown reports points
            // at the same position in choices when it is passed on.
            Dropdown(
                options = choices.map(::hudFontLabel),
                selected = choices.indexOf(selected),
                onSelect = {
                    hudFontPickerIndexSelected(onSelect, choices, it)
                },
                width = width,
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

/** Dropped font files are installed, and the first family they give is picked. */
private fun hudFontPickerFilesDropped(onSelect: (HudFontChoice) -> Unit, paths: List<Path>) {
    installDroppedFonts(paths) { family -> onSelect(HudFontChoice.Family(family)) }
}

private fun hudFontPickerIndexSelected(onSelect: (HudFontChoice) -> Unit, choices: List<HudFontChoice>, index: Int) {
    choices.getOrNull(index)?.let(onSelect)
}

// ---- Style.2: the section, and the modifier buttons strip ----

/*
 * Shows the settings panel for a selected HUD after first repairing its static size and rescanning
 * UI fonts in background effects, and draws a bordered strip of icon toggles for modifier options.
 */
@Composable
fun Style(hud: Hud?, query: String) {
    // With no HUD selected nothing is composed, so neither effect starts.
    if (hud == null) return
    // Keyed on the HUD, so picking a different HUD cancels the running repair and starts a new
    // one.
    LaunchedEffect(hud) { repairHudStaticSize(hud) }
    // The Unit key makes the font rescan run once each time Style enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { UiFonts.rescan() }
    HudSettingsContent(hud) {
        styleContent(hud, query)
    }
}

@Composable
fun ModifierButtons(toggles: List<ModifierToggle>) {
    // The background and border share theme.buttonShape, so the outline follows the filled area's
    // corners.
    val theme = LocalTheme.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.componentBackground, theme.buttonShape)
            .border(1.dp, theme.borderColor, theme.buttonShape),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each toggle becomes one 28dp button spaced evenly; an empty list leaves just the
            // bordered strip.
            toggles.forEach { toggle ->
                IconButton(
                    toggle.icon,
                    toggle.label,
                    toggle.onToggle,
                    Modifier.size(28.dp),
                    size = ControlSize.Large,
                    selected = toggle.selected,
                )
            }
        }
    }
}

// ---- Style.3: the colour swatch ----

/*
 * Lets a Compose Color and its chroma settings be edited through a PolyColor swatch button, then
 * reports each pick back as separate color and chroma callbacks.
 */
// Swatch button that edits a Compose color plus its chroma settings through a PolyColor.
@Composable
fun ColorSwatch(
	color: Color,
	chroma: Boolean = false,
	chromaSpeed: Float = 1f,
	onColorChanged: (Color) -> Unit,
	onChromaChanged: ((Boolean, Float) -> Unit)? = { chroma, speed -> },
) {
    // Keyed on both callbacks, so the handler given to the button is rebuilt only when one of them
    // changes.
    val onPicked = remember<(PolyColor) -> Unit>(onColorChanged, onChromaChanged) {
        { picked: PolyColor ->
            onColorChanged(Color(picked.rawArgb))
            // A null onChromaChanged skips the chroma update, while the color update still
            // happens.
            onChromaChanged?.invoke(picked.chroma, picked.chromaSpeed)
        }
    }
    // The PolyColor is built fresh from the caller's current values on each recomposition.
    ColorSwatchButton(
        color = PolyColor(
            color.toArgb(),
            chroma,
            chromaSpeed,
        ),
        onColorChanged = onPicked,
        hasAlpha = false,
    )
}

// ---- Style.4: font, size and style rows ----

/*
 * Builds the text-style rows of a HUD settings panel: a font picker, a text size field, and bold
 * and italic switches. Each row is wrapped in HudSettingTarget with its own setting id and
 * labelled through LabeledControl. Every edit runs in Snapshot.withMutableSnapshot, so the panel
 * state and the Hud property change in one commit. Font and style values come from the caller as
 * MutableState, while the size is read directly from the Hud.
 */
@Composable
private fun FontSetting(hud: Hud, col1: Dp, fontChoice: MutableState<HudFontChoice>) {
    HudSettingTarget(
        hud = hud,
        settingId = "font",
        virtualIds = *arrayOf("fontFamily"),
    ) {
        LabeledControl(hudPanelText("font", "Font")) {
            val selected by fontChoice
            // Remembered per hud, so the same callback is reused across recompositions and rebuilt
            // only when a different Hud is passed. It sets the picker state and applies the choice
            // to the Hud together.
            val onFontSelected = remember(hud) {
                { choice: HudFontChoice ->
                    Snapshot.withMutableSnapshot {
                        fontChoice.value = choice
                        applyHudFontChoice(hud, choice)
                    }
                }
            }
            HudFontPicker(selected = selected, width = col1, onSelect = onFontSelected)
        }
    }
}

@Composable
private fun TextScaleField(hud: Hud) {
    // The range and step are in percent. A range of 25 to 500 maps to a stored scale of 0.25 to 5,
    // and entering 150 stores 1.5.
    val textScaleRange = 25f..500f
    // Edited as a percentage, stored as a scale factor.
    NumberField(
        value = hud.textScale * 100f,
        onValueChange = remember(hud) {
            { percent: Float ->
                Snapshot.withMutableSnapshot { hud.textScale = percent / 100f }
            }
        },
        range = textScaleRange,
        step = 5f,
        unit = "%",
        width = GridCol2,
        decimals = 2,
        fontSize = 13.sp,
    )
}

@Composable
private fun TextScaleSetting(hud: Hud) {
    HudSettingTarget(hud, settingId = "textScale") {
        LabeledControl(hudPanelText("size", "Size")) {
            TextScaleField(hud)
        }
    }
}

@Composable
private fun SizeSection(hud: Hud) {
    TextScaleSetting(hud)
}

@Composable
private fun FontAndSizeSection(hud: Hud, col1: Dp, fontChoice: MutableState<HudFontChoice>) {
    FontSetting(hud, col1, fontChoice)
    SizeSection(hud)
}

@Composable
private fun TextStyleSection(hud: Hud, col1: Dp, textBold: MutableState<Boolean>, textItalic: MutableState<Boolean>) {
    HudSettingTarget(hud, settingId = "textStyle") {
        LabeledControl(hudPanelText("style", "Style")) {
            // Each switch flips its local state first and then copies the new value into the Hud.
            // A bold value of false becomes true in both places within one snapshot.
            Switch(textBold.value, remember(hud) { { _: Boolean -> Snapshot.withMutableSnapshot { textBold.value = !textBold.value; hud.textBold = textBold.value } } })
            Switch(textItalic.value, remember(hud) { { _: Boolean -> Snapshot.withMutableSnapshot { textItalic.value = !textItalic.value; hud.textItalic = textItalic.value } } })
        }
    }
}

// ---- Style.5: modifier toggles, text weight and case type ----

/*
 * Builds the HUD style screen's text controls: bold, italic and underline toggle buttons, a text
 * weight dropdown, and a case type change handler. Each handler writes the new value to a Compose
 * MutableState and copies it onto the Hud inside one mutable snapshot. The composables nest
 * outward: buttons or dropdown, then a labeled control, then a HudSettingTarget keyed by a Hud
 * property name.
 */
// Modifier toggles, text weight dropdown and case type settings of the HUD style screen.

private fun toggleUnderline(
    hud: Hud,
    textUnderline: MutableState<Boolean>,
) {
    // The snapshot applies the state write and the Hud write together, so observers never see one
    // without the other.
    withMutableSnapshot {
        setTextUnderline(
            textUnderline,
            !getTextUnderline(textUnderline)
        )
        // Reads the value back through the getter instead of reusing the negation, so the Hud gets
        // whatever the state now holds.
        hud.textUnderline = getTextUnderline(textUnderline)
    }
}

private fun toggleBold(hud: Hud, textBold: MutableState<Boolean>) {
    withMutableSnapshot {
        textBold.value = !getTextBold(textBold)
        hud.textBold = getTextBold(textBold)
    }
}

private fun toggleItalic(hud: Hud, textItalic: MutableState<Boolean>) {
    withMutableSnapshot {
        textItalic.value = !getTextItalic(textItalic)
        hud.textItalic = getTextItalic(textItalic)
    }
}

@Composable
private fun modifierToggles(
    hud: Hud,
    textBold: MutableState<Boolean>,
    textItalic: MutableState<Boolean>,
    textUnderline: MutableState<Boolean>,
) {
    // Each toggle shows the current state and flips it on click, and the array order is the order
    // the buttons appear in.
    val toggles = arrayOf(
        ModifierToggle(Modifiers.Bold.icon, hudPanelText("bold", "Bold"), getTextBold(textBold)) { toggleBold(hud, textBold) },
        ModifierToggle(Modifiers.Italic.icon, hudPanelText("italic", "Italic"), getTextItalic(textItalic)) { toggleItalic(hud, textItalic) },
        ModifierToggle(Modifiers.Underline.icon, hudPanelText("underline", "Underline"), getTextUnderline(textUnderline)) { toggleUnderline(hud, textUnderline) },
    )
    ModifierButtons(toggles = toggles.toList())
}

@Composable
private fun modifiersControl(
    hud: Hud,
    textBold: MutableState<Boolean>,
    textItalic: MutableState<Boolean>,
    textUnderline: MutableState<Boolean>,
) {
    LabeledControl(hudPanelText("modifiers", "Modifiers")) {
        modifierToggles(hud, textBold, textItalic, textUnderline)
    }
}

@Composable
internal fun boldSetting(
    hud: Hud,
    textBold: MutableState<Boolean>,
    textItalic: MutableState<Boolean>,
    textUnderline: MutableState<Boolean>,
) {
    // A single target keyed "textBold" wraps all three modifier toggles.
    HudSettingTarget(hud, "textBold") {
        modifiersControl(hud, textBold, textItalic, textUnderline)
    }
}

@Composable
private fun weightDropdown(
    hud: Hud,
    col1: Dp,
    textWeight: MutableState<Weight>,
) {
    // Names are listed in Weight.entries order, so dropdown index i maps back to
    // Weight.entries[i], and the current weight's ordinal picks the selected entry.
    val list = Weight.entries.map { it.name }
    Dropdown(list, getTextWeight(textWeight).ordinal, { setWeightIndex(hud, textWeight, it) }, col1)
}

private fun setWeightIndex(
    hud: Hud,
    textWeight: MutableState<Weight>,
    it: Int,
) {
    withMutableSnapshot {
        // An index outside Weight.entries throws IndexOutOfBoundsException.
        setTextWeight(textWeight, Weight.entries[it])
        hud.textWeight = getTextWeight(textWeight)
    }
}

@Composable
private fun weightControl(
    hud: Hud,
    col1: Dp,
    textWeight: MutableState<Weight>,
) {
    LabeledControl(hudPanelText("weight", "Weight")) {
        weightDropdown(hud, col1, textWeight)
    }
}

@Composable
internal fun weightSetting(
    hud: Hud,
    col1: Dp,
    textWeight: MutableState<Weight>,
) {
    HudSettingTarget(hud, "textWeight") {
        weightControl(hud, col1, textWeight)
    }
}

private fun caseTypeChanged(
    hud: Hud,
    caseType: MutableState<CaseType>,
    type: CaseType,
) {
    withMutableSnapshot {
        setCaseType(caseType, type)
        // The Hud stores the ordinal, so the third CaseType is saved as 2 and reordering CaseType
        // changes what stored values mean.
        hud.caseType = type.ordinal
    }
}

private fun caseTypeEmptyLabel(it: CaseType): String = ""

private fun caseTypeIcon(it: CaseType): String = it.icon

// ---- Style.6: case type and text colour rows ----

/*
 * Builds the style-related settings sections of the HUD editor and keeps local Compose state in
 * step with the Hud it edits. Each section wraps its control in a HudSettingTarget keyed by a
 * setting name and a LabeledControl with a localized label. Controls read their displayed values
 * from MutableState holders through getters. User changes are written back to both the local state
 * and the Hud, and the paired chroma values are grouped inside one mutable snapshot.
 */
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
                label = { caseTypeEmptyLabel(it) },
                orientation = null,
                enabled = true,
                icon = { caseTypeIcon(it) },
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
                onColorChanged = remember(hud) { StyleTextColorListener(hud, textColor) },
                onChromaChanged = { en, sp ->
                    // Update the local state and the HUD together in one snapshot
                    Snapshot.withMutableSnapshot {
                        setTextChroma(textChroma, en)
                        hud.textChroma = en
                        setTextChromaSpeed(textChromaSpeed, sp)
                        hud.textChromaSpeed = sp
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
        hud.shadowChroma = en
        setShadowChromaSpeed(shadowChromaSpeed, sp)
        hud.shadowChromaSpeed = sp
    }
}

// ---- The shadow cells (written from the shadow row of the older style panel, Style.7) ----

@Composable
private fun ShadowCell(hud: Hud, showShadow: MutableState<Boolean>, fullShadow: MutableState<Boolean>) {
    LabeledControl(hudPanelText("shadow", "Shadow")) {
        // Off wins over fullShadow. For example, showShadow false with fullShadow true still
        // shows Off, and showShadow true with fullShadow false shows Normal.
        val shadowMode = if (!showShadow.value) ShadowMode.Off else if (fullShadow.value) ShadowMode.Full else ShadowMode.Normal
        HudSettingTarget(hud, "showShadow", "fullShadow") {
            // Choosing Off leaves fullShadow at its last value.
            RadioGroup(
                selected = shadowMode, options = ShadowMode.entries,
                onSelect = { Snapshot.withMutableSnapshot { showShadow.value = it != ShadowMode.Off; hud.showShadow = showShadow.value; if (showShadow.value) { fullShadow.value = it == ShadowMode.Full; hud.fullShadow = fullShadow.value } } },
                orientation = Orientation.Horizontal, enabled = true,
                label = { hudPanelText("mode.${it.name.lowercase()}", it.title) },
            )
        }
    }
}

@Composable
private fun ShadowColorCell(
    showShadow: MutableState<Boolean>,
    hud: Hud,
    shadowColor: MutableState<Color>,
    shadowChroma: MutableState<Boolean>,
    shadowChromaSpeed: MutableState<Float>,
) {
    // The cell fades as soon as Off is picked.
    FadingCell(showShadow.value) { HudSettingTarget(hud, "shadowColor") {
        LabeledControl(hudPanelText("shadow_color", "Shadow color")) {
            ColorSwatch(
                shadowColor.value, shadowChroma.value, shadowChromaSpeed.value,
                remember(hud) { StyleShadowColorListener(hud, shadowColor) },
                remember(hud) { { en: Boolean, sp: Float -> updateShadowChroma(hud, shadowChroma, shadowChromaSpeed, en, sp) } },
            )
        }
    } }
}

// ---- Style.8: the text rows, background toggle, radius and colour ----

/*
 * Builds the text rows and background controls of the HUD style section from composables that read
 * and write MutableState delegates. Each edit goes through a setter that writes both the delegate
 * and the matching Hud property inside one Snapshot.withMutableSnapshot block. Controls read their
 * values through the *Value helpers. Setters are remembered per Hud, and each control is wrapped
 * in a labelled row.
 */
// Font, text and shadow rows of the HUD style section.
@Composable
private fun styleTextOptionsContent(
    hud: Hud,
    fontChoiceDelegate: MutableState<HudFontChoice>,
    textBoldDelegate: MutableState<Boolean>,
    textItalicDelegate: MutableState<Boolean>,
    textUnderlineDelegate: MutableState<Boolean>,
    textWeightDelegate: MutableState<Weight>,
    caseTypeDelegate: MutableState<CaseType>,
    textColorDelegate: MutableState<Color>,
    textChromaDelegate: MutableState<Boolean>,
    textChromaSpeedDelegate: MutableState<Float>,
    showShadowDelegate: MutableState<Boolean>,
    shadowColorDelegate: MutableState<Color>,
    shadowChromaDelegate: MutableState<Boolean>,
    shadowChromaSpeedDelegate: MutableState<Float>,
    fullShadowDelegate: MutableState<Boolean>,
    col1: Dp,
) {
    // Every GridRow gets the shared first-column width col1 and its cell lambdas. This first row
    // holds the font choice, font options and the bold, italic and underline toggles.
    GridRow(
        col1,
        { FontSetting(hud, col1, fontChoiceDelegate) },
        { SizeSection(hud) },
        { boldSetting(hud, textBoldDelegate, textItalicDelegate, textUnderlineDelegate) },
    )
    // The colour cell gets the colour, the chroma flag and the chroma speed, so one control edits
    // all three.
    GridRow(
        col1,
        { weightSetting(hud, col1, textWeightDelegate) },
        { caseTypeSection(hud, caseTypeDelegate) },
        { textColorSection(hud, textColorDelegate, textChromaDelegate, textChromaSpeedDelegate) },
    )
    // The shadow row leaves the first two cells empty.
    GridRow(
        col1,
        third = { ShadowColorCell(showShadowDelegate, hud, shadowColorDelegate, shadowChromaDelegate, shadowChromaSpeedDelegate) },
        wide = { ShadowCell(hud, showShadowDelegate, fullShadowDelegate) },
    )
}

/**
 * Writes a background toggle to both the delegate and the Hud.
 */
private fun setShowBackground(
    hud: Hud,
    showBackgroundDelegate: MutableState<Boolean>,
    it: Boolean,
) {
    // Both writes run in one mutable snapshot, so observers see the delegate change only when the
    // block finishes, alongside the Hud write.
    Snapshot.withMutableSnapshot {
        setShowBackgroundState(showBackgroundDelegate, it)
        hud.showBackground = it
    }
}

/**
 * Uses the same pattern as setShowBackground, applied to the corner radius.
 */
private fun setBgRadius(
    hud: Hud,
    bgRadiusDelegate: MutableState<Float>,
    it: Float,
) {
    Snapshot.withMutableSnapshot {
        setBgRadiusState(bgRadiusDelegate, it)
        hud.bgRadius = it
    }
}

@Composable
private fun RadiusField(
    hud: Hud,
    col1: Dp,
    bgRadiusDelegate: MutableState<Float>,
) {
    val bgRadius = bgRadiusValue(bgRadiusDelegate)
    // The radius field is limited to the range 0 to 32 and shown with a px suffix.
    val range = 0f..32f
    // The setter is remembered with hud as its only key. It is rebuilt when the Hud changes and
    // kept across other recompositions, still holding the delegate it first captured.
    NumberField(
        value = bgRadius,
        onValueChange = remember(hud) { { it: Float -> setBgRadius(hud, bgRadiusDelegate, it) } },
        range = range,
        unit = "px",
        width = col1,
        decimals = 2,
        fontSize = 13.sp,
    )
}

@Composable
private fun RadiusRow(
    hud: Hud,
    col1: Dp,
    bgRadiusDelegate: MutableState<Float>,
) {
    LabeledControl(
        label = hudPanelText("radius", "Radius"),
        content = {
            RadiusField(hud, col1, bgRadiusDelegate)
        }
    )
}

@Composable
private fun RadiusSetting(
    hud: Hud,
    col1: Dp,
    bgRadiusDelegate: MutableState<Float>,
) {
    // Tags the labelled radius row with the setting key bgRadius.
    HudSettingTarget(
        hud = hud,
        settingId = "bgRadius"
    ) {
        RadiusRow(hud, col1, bgRadiusDelegate)
    }
}

/**
 * The swatch callback always passes the chroma flag and the speed together, so both are stored in
 * one snapshot. For example, turning chroma on at speed 2 writes true and 2f to the delegates and
 * the Hud at once.
 */
private fun setBgChroma(
    hud: Hud,
    bgChromaDelegate: MutableState<Boolean>,
    bgChromaSpeedDelegate: MutableState<Float>,
    en: Boolean,
    sp: Float,
) {
    Snapshot.withMutableSnapshot {
        setBgChromaState(bgChromaDelegate, en)
        hud.bgChroma = en
        setBgChromaSpeedState(bgChromaSpeedDelegate, sp)
        hud.bgChromaSpeed = sp
    }
}

@Composable
private fun ColorChromaRow(
    hud: Hud,
    bgColorDelegate: MutableState<Color>,
    bgChromaDelegate: MutableState<Boolean>,
    bgChromaSpeedDelegate: MutableState<Float>,
) {
        // setColor goes through StyleBgColorSetter and setChroma goes through setBgChroma. Both
        // are remembered per hud.
        ColorSwatch(
            color = bgColorValue(bgColorDelegate),
            chroma = bgChromaValue(bgChromaDelegate),
            chromaSpeed = bgChromaSpeedValue(bgChromaSpeedDelegate),
            onColorChanged = remember(hud) { StyleBgColorSetter(hud, bgColorDelegate) },
            onChromaChanged = remember(hud) { { en: Boolean, sp: Float -> setBgChroma(hud, bgChromaDelegate, bgChromaSpeedDelegate, en, sp) } },
        )
}

@Composable
private fun ColorRow(
    hud: Hud,
    bgColorDelegate: MutableState<Color>,
    bgChromaDelegate: MutableState<Boolean>,
    bgChromaSpeedDelegate: MutableState<Float>,
) {
    LabeledControl(
        label = hudPanelText("color", "Color"),
        content = {
           ColorChromaRow(hud, bgColorDelegate, bgChromaDelegate, bgChromaSpeedDelegate)
        }
    )
}

/**
 * Sets the background colour as a Function1 object. Each call writes the delegate and the Hud
 * colour in one mutable snapshot.
 */
private class StyleBgColorSetter(private val hud: Hud, private val bgColorDelegate: MutableState<Color>) : Function1<Color, Unit> {
    override fun invoke(c: Color) {
        Snapshot.withMutableSnapshot { setBgColorState(bgColorDelegate, c); hud.bgColor = c.toArgb() }
    }
}

// ---- Style.9: background colour target and border rows ----

/*
 * Builds the HUD style panel's background and border controls. Each control is wrapped in a
 * HudSettingTarget keyed by its setting name and laid out as a labeled row. Edits go through
 * setter helpers that write the caller-owned Compose state and the matching Hud property inside
 * one mutable snapshot, so the panel and the HUD change together. The border size row is shown
 * only while the border-enabled state is true.
 */
/** Background color, wrapped as its own HUD setting target. */
@Composable
private fun bgColorTarget(
    hud: Hud,
    bgColorState: MutableState<Color>,
    bgChromaState: MutableState<Boolean>,
    bgChromaSpeedState: MutableState<Float>,
) {
    // The "bgColor" key ties this target to the background setting; the three states are passed
    // through unchanged so the caller keeps ownership of them.
    HudSettingTarget(hud, "bgColor") {
        ColorRow(hud, bgColorState, bgChromaState, bgChromaSpeedState)
    }
}

/** Border on/off toggle, wrapped as its own HUD setting target. */
@Composable
private fun borderEnabledTarget(hud: Hud, borderEnabledState: MutableState<Boolean>) {
    HudSettingTarget(hud, "borderEnabled") {
        borderEnabledRow(hud, borderEnabledState)
    }
}
@Composable
private fun borderEnabledRow(hud: Hud, borderEnabledState: MutableState<Boolean>) {
    LabeledControl(hudPanelText("border", "Border")) {
        borderEnabledContent(hud, borderEnabledState)
    }
}
@Composable
private fun borderEnabledContent(hud: Hud, borderEnabledState: MutableState<Boolean>) {
    Switch(
        readBorderEnabled(borderEnabledState),
        remember(hud) { { enabled -> setBorderEnabledInSnapshot(hud, borderEnabledState, enabled) } },
    )
}

private fun setBorderEnabledInSnapshot(hud: Hud, borderEnabledState: MutableState<Boolean>, enabled: Boolean) {
    // Both writes sit in one mutable snapshot, so they are applied together and observers see the
    // new value in the state and in hud at the same time.
    Snapshot.withMutableSnapshot {
        writeBorderEnabled(borderEnabledState, enabled)
        hud.borderEnabled = enabled
    }
}

/** Border size, only shown while the border is enabled. */
@Composable
private fun borderSizeSection(
    borderEnabledState: MutableState<Boolean>,
    hud: Hud,
    borderSizeState: MutableState<Float>,
) {
    // The enabled state is read during composition, so flipping the border switch recomposes this
    // cell and fades the size control in or out.
    FadingCell(readBorderEnabled(borderEnabledState)) { borderSizeTarget(hud, borderSizeState) }
}

@Composable
private fun borderSizeTarget(hud: Hud, borderSizeState: MutableState<Float>) {
    HudSettingTarget(hud, "borderSize") {
        borderSizeRow(hud, borderSizeState)
    }
}
@Composable
private fun borderSizeRow(hud: Hud, borderSizeState: MutableState<Float>) {
    LabeledControl(hudPanelText("border_size", "Border size")) {
        borderSizeContent(hud, borderSizeState)
    }
}
@Composable
private fun borderSizeContent(hud: Hud, borderSizeState: MutableState<Float>) {
    // The field is limited to 0 to 10 px in steps of 0.5, and every accepted value is written to
    // both the state and hud.
    NumberField(
        value = readBorderSize(borderSizeState),
        onValueChange = remember(hud) { { size -> setBorderSizeInSnapshot(hud, borderSizeState, size) } },
        range = 0f..10f,
        step = 0.5f,
        unit = "px",
        width = GridCol2,
        decimals = 2,
        fontSize = 13.sp,
    )
}

private fun setBorderSizeInSnapshot(hud: Hud, borderSizeState: MutableState<Float>, size: Float) {
    // Same single-snapshot pattern as the border toggle, so the state and hud.borderSize change
    // together.
    Snapshot.withMutableSnapshot {
        writeBorderSize(borderSizeState, size)
        hud.borderSize = size
    }
}

/** Sets BOTH halves of the chroma control and their backing boxes in ONE snapshot. */
private fun setBorderChromaInSnapshot(
    hud: Hud,
    borderChromaState: MutableState<Boolean>,
    borderChromaSpeedState: MutableState<Float>,
    enabled: Boolean,
    speed: Float,
) {
    // Chroma on/off and speed are committed in one snapshot, so nothing can observe the new
    // enabled flag with the old speed.
    Snapshot.withMutableSnapshot {
        writeBorderChroma(borderChromaState, enabled)
        hud.borderChroma = enabled
        writeBorderChromaSpeed(borderChromaSpeedState, speed)
        hud.borderChromaSpeed = speed
    }
}

/** Writes a picked border colour to the state and the HUD in one snapshot. */
private fun borderColorChangedLambda(hud: Hud, borderColor: MutableState<Color>): (Color) -> Unit = { c ->
    Snapshot.withMutableSnapshot { borderColor.value = c; hud.borderColor = c.toArgb() }
}

// ---- Style.10: border colour, keep hidden, merge mode ----

/*
 * Builds parts of a HUD style panel: a border colour section, a background "keep hidden" switch,
 * merge-mode updates and localized merge-mode titles. Each setting lives in a MutableState
 * mirrored onto the Hud, and every edit writes both inside one mutable snapshot so the UI state
 * and the HUD change together.
 */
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
            val onChromaChange = remember(hud) { { enabled: Boolean, speed: Float -> setBorderChromaInSnapshot(hud, borderChroma, borderChromaSpeed, enabled, speed) } }
            ColorSwatch(color, chroma, chromaSpeed, onColorChange, onChromaChange)
        } }
    }
}

@Composable
private fun backgroundSection(hud: Hud, mergeBackground: MutableState<Boolean>, keepBgWhenHidden: MutableState<Boolean>) {
    // Merging on, or the HUD sitting on a group background, both feed the cell's flag.
    FadingCell(readMergeBackground(mergeBackground) || onGroupBackground(hud)) {
        HudSettingTarget(hud, "keepBgWhenHidden") { LabeledControl(hudPanelText("keep_hidden", "Keep hidden")) {
            Switch(
                readKeepBgWhenHidden(keepBgWhenHidden),
                onCheckedChange = remember(hud) { { value ->
                    Snapshot.withMutableSnapshot {
                        writeKeepBgWhenHidden(keepBgWhenHidden, value); hud.keepBgWhenHidden = value
                    }
                } },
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

// ---- Style.11: the background card's rows ----

/*
 * Lays out the HUD style section as grid rows: background radius and colour, border rows when the
 * caller allows them, and background-merge controls when the hud supports merging. Each control
 * reads a shared MutableState and, on change, writes both that state and the matching hud
 * property. The merge radio turns two boolean states into one three-way MergeMode, and the
 * merge-across-colours cell fades with the merge-background state.
 */
// Background, border and merge rows of the HUD style section.
@Composable
private fun styleBackgroundOptionsContent(
    hasBorderOptions: Boolean, hud: Hud,
    bgRadius: MutableState<Float>,
    bgColor: MutableState<Color>, bgChroma: MutableState<Boolean>, bgChromaSpeed: MutableState<Float>,
    borderEnabled: MutableState<Boolean>, borderSize: MutableState<Float>,
    borderColor: MutableState<Color>, borderChroma: MutableState<Boolean>, borderChromaSpeed: MutableState<Float>,
    mergeBackground: MutableState<Boolean>, keepBgWhenHidden: MutableState<Boolean>,
    mergeDiagonally: MutableState<Boolean>, mergeAcrossColours: MutableState<Boolean>,
    col1: Dp,
) {
    GridRow(col1, { RadiusSetting(hud, col1, bgRadius) }, {}, { bgColorTarget(hud, bgColor, bgChroma, bgChromaSpeed) }, null)

    // The border size and colour rows receive borderEnabled, so their display can follow the
    // enabled switch in the first cell.
    if (hasBorderOptions) {
        GridRow(
            col1,
            { borderEnabledTarget(hud, borderEnabled) },
            { borderSizeSection(borderEnabled, hud, borderSize) },
            { borderSection(borderEnabled, hud, borderColor, borderChroma, borderChromaSpeed) },
            null
        )
    }

    // Merge rows are emitted only when the hud reports that it can merge its background; otherwise
    // neither row is composed.
    if (hud.canMergeBackground()) {
        GridRow(col1, {}, {}, { backgroundSection(hud, mergeBackground, keepBgWhenHidden) }, { mergeOptions(hud, mergeBackground, mergeDiagonally) })
        GridRow(col1, {}, {}, {}, { mergeAcrossColoursCell(mergeBackground, hud, mergeAcrossColours) })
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
        remember(hud) { { mode -> applyMergeMode(hud, mergeBackground, mergeDiagonally, mode) } },
        label = remember { { mergeModeTitle(it) } },
        orientation = Orientation.Horizontal,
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
    )
}

// ---- Style.12: the two cards ----

/*
 * Builds the Style section of the HUD editor as two cards, Text and Background, that edit a single
 * Hud. styleContent reads the Hud's style fields once into Compose state holders and passes those
 * holders down to the text and background option composables. Each card gets its own option list
 * for reset and can-reset checks.
 */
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
            labels = *arrayOf(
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
            labels = *arrayOf(
                "Show Background", hudPanelText("radius", "Radius"), hudPanelText("color", "Color"), "Background Color",
                "Merge", hudPanelText("merge", "Merge with neighbours"), hudPanelText("mode.diagonal", "Diagonal"), hudPanelText("merge_colours", "Merge with different colours"),
                hudPanelText("keep_hidden", "Keep hidden"), "Keep Background When Hidden", hudPanelText("border", "Border"), hudPanelText("border_size", "Border size"), hudPanelText("border_color", "Border color"),
            ),
            checked = showBackground.value,
            onCheckedChange = remember(hud, showBackground) { { value -> setShowBackground(hud, showBackground, value) } },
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

// ---- Reads and writes of the section's state holders, named as their callers name them ----

private fun getTextBold(state: MutableState<Boolean>) = state.value
private fun getTextItalic(state: MutableState<Boolean>) = state.value
private fun getTextUnderline(state: MutableState<Boolean>) = state.value
private fun setTextUnderline(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getTextWeight(state: MutableState<Weight>) = state.value
private fun setTextWeight(state: MutableState<Weight>, value: Weight) { state.value = value }
private fun getCaseType(state: MutableState<CaseType>) = state.value
private fun setCaseType(state: MutableState<CaseType>, value: CaseType) { state.value = value }
private fun getTextColor(state: MutableState<Color>) = state.value
private fun getTextChroma(state: MutableState<Boolean>) = state.value
private fun setTextChroma(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getTextChromaSpeed(state: MutableState<Float>) = state.value
private fun setTextChromaSpeed(state: MutableState<Float>, value: Float) { state.value = value }
private fun setShadowChroma(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setShadowChromaSpeed(state: MutableState<Float>, value: Float) { state.value = value }
private fun setShowBackgroundState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun bgRadiusValue(state: MutableState<Float>) = state.value
private fun setBgRadiusState(state: MutableState<Float>, value: Float) { state.value = value }
private fun bgColorValue(state: MutableState<Color>) = state.value
private fun setBgColorState(state: MutableState<Color>, value: Color) { state.value = value }
private fun bgChromaValue(state: MutableState<Boolean>) = state.value
private fun setBgChromaState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun bgChromaSpeedValue(state: MutableState<Float>) = state.value
private fun setBgChromaSpeedState(state: MutableState<Float>, value: Float) { state.value = value }
private fun readBorderEnabled(state: MutableState<Boolean>) = state.value
private fun writeBorderEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readBorderSize(state: MutableState<Float>) = state.value
private fun writeBorderSize(state: MutableState<Float>, value: Float) { state.value = value }
private fun readBorderColor(state: MutableState<Color>) = state.value
private fun readBorderChroma(state: MutableState<Boolean>) = state.value
private fun writeBorderChroma(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readBorderChromaSpeed(state: MutableState<Float>) = state.value
private fun writeBorderChromaSpeed(state: MutableState<Float>, value: Float) { state.value = value }
private fun readKeepBgWhenHidden(state: MutableState<Boolean>) = state.value
private fun writeKeepBgWhenHidden(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readMergeBackground(state: MutableState<Boolean>) = state.value
private fun writeMergeBackground(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isMergeBackground(state: MutableState<Boolean>) = state.value
private fun readMergeDiagonally(state: MutableState<Boolean>) = state.value
private fun writeMergeDiagonally(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isMergeDiagonally(state: MutableState<Boolean>) = state.value
private fun isMergeAcrossColours(state: MutableState<Boolean>) = state.value
private fun setMergeAcrossColours(state: MutableState<Boolean>, value: Boolean) { state.value = value }
