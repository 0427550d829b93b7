/*
 * Builds the text rows and background controls of the HUD style section from composables that read
 * and write MutableState delegates. Each edit goes through a setter that writes both the delegate
 * and the matching Hud property inside one Snapshot.withMutableSnapshot block. Controls read their
 * values through the *Value helpers. Setters are remembered per Hud, and each control is wrapped
 * in a labelled row.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.components.NumberField
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget

// Font, text and shadow rows of the HUD style section.
@Composable
private fun TextStyleRows(
    hud: Hud,
    fontChoiceDelegate: MutableState<*>,
    textBoldDelegate: MutableState<Boolean>,
    textItalicDelegate: MutableState<Boolean>,
    textUnderlineDelegate: MutableState<Boolean>,
    textWeightDelegate: MutableState<*>,
    caseTypeDelegate: MutableState<*>,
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
        { FontChoiceCell(hud, col1, fontChoiceDelegate) },
        { FontOptionsCell(hud) },
        { TextStyleCell(hud, textBoldDelegate, textItalicDelegate, textUnderlineDelegate) },
    )
    // The colour cell gets the colour, the chroma flag and the chroma speed, so one control edits
    // all three.
    GridRow(
        col1,
        { TextWeightCell(hud, col1, textWeightDelegate) },
        { CaseTypeCell(hud, caseTypeDelegate) },
        { TextColorCell(hud, textColorDelegate, textChromaDelegate, textChromaSpeedDelegate) },
    )
    // The shadow row leaves the first two cells empty.
    GridRow(
        col1,
        third = { ShadowColorCell(showShadowDelegate, hud, shadowColorDelegate, shadowChromaDelegate, shadowChromaSpeedDelegate) },
        fourth = { ShadowCell(hud, showShadowDelegate, fullShadowDelegate) },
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
        hud.setShowBackground(it)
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
        hud.setBgRadius(it)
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
        setValue = remember(hud) { { it: Float -> setBgRadius(hud, bgRadiusDelegate, it) } },
        range = range,
        arrows = false,
        suffix = "px",
        comp = col1,
        precision = 2,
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
        spec = hudPanelText("radius", "Radius"),
        control = {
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
        settingKey = "bgRadius"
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
        hud.setBgChroma(en)
        setBgChromaSpeedState(bgChromaSpeedDelegate, sp)
        hud.setBgChromaSpeed(sp)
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
            setColor = remember(hud) { StyleBgColorSetter(hud, bgColorDelegate) },
            setChroma = remember(hud) { { en: Boolean, sp: Float -> setBgChroma(hud, bgChromaDelegate, bgChromaSpeedDelegate, en, sp) } },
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
        spec = hudPanelText("color", "Color"),
        control = {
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
        Snapshot.withMutableSnapshot { setBgColorState(bgColorDelegate, c); hud.setBgColor(c) }
    }
}
