package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups

/**
 * Option ids that are hidden while a group draws a single background.
 */
private val SINGLE_BACKGROUND_HIDDEN: Set<String> = setOf("merge")

/** Runs a card's designated switch (if this item has one) and forces a shared re-read. */
private fun sharedCardSwitchChanged(cardSwitch: SharedToggle?, huds: List<Hud>, edits: SharedEdits, isOn: Boolean) {
    // With no card switch, only the bump runs, and the shared values are still re-read.
    cardSwitch?.apply(huds, isOn)
    edits.bump()
}

/**
 * The rows inside one section card. In the Background section of a group, the group's
 * single-background switch comes first; then every shown option except the card's own
 * switch follows.
 *
 * Plain options are collected and flushed into grid rows together, while a toggle or a
 * segmented choice first flushes the pending cells and then takes a row of its own.
 */
@Composable
private fun sharedCardContent(
    section: SharedSection,
    group: HudGroup?,
    groupBackgroundLabel: String,
    singleBackground: Boolean,
    backgroundTakenOver: Boolean,
    canShareBackground: Boolean,
    edits: SharedEdits,
    options: List<SharedOption>,
    cardSwitch: SharedToggle?,
    huds: List<Hud>,
    col1: Dp,
) {
    val widths = listOf(col1, gridCol2, gridCol3)
    val flush = ArrayList<SharedOption>()

    if (section == SharedSection.Background && group != null) {
        // Rebuilt only when the group or edits object changes, so SwitchRow gets the same handler
        // across recompositions.
        val onChange = remember(group, edits) {
            { value: Boolean ->
                HudGroups.setSingleBackground(group, value)
                edits.bump()
                Unit
            }
        }
        // Turning the shared background on needs canShareBackground, but turning it off is always
        // allowed; a taken-over background locks the switch either way.
        SwitchRow(
            label = groupBackgroundLabel,
            isOn = singleBackground,
            isMixed = false,
            enabled = !backgroundTakenOver && (singleBackground || canShareBackground),
            onChange = onChange,
        )
    }

    options.forEach { option ->
        if (option === cardSwitch || !SharedOptions.isShown(option, huds)) return@forEach
        // These options have no effect while the group draws a single background.
        if (singleBackground && option.id in SINGLE_BACKGROUND_HIDDEN) return@forEach
        // With a single background, the border option is only offered when some cell already has a border.
        if (singleBackground && option.id == "borderEnabled" && huds.none { it.borderEnabled }) return@forEach
        when {
            option is SharedToggle -> {
                // Flushing first keeps the toggle below the plain options listed before it.
                sharedCardFlush(flush, col1, huds, edits, widths)
                // Keyed by option id, so remembered handlers stay with their option when earlier
                // options are hidden or shown.
                key(option.id) {
                    val value = option.resolve(huds)
                    val on = value.isOn()
                    val mixed = value.isMixed()
                    val onChange = remember(option, huds, edits) {
                        { v: Boolean -> option.apply(huds, v); edits.bump(); Unit }
                    }
                    SwitchRow(option.label, on, mixed, onChange = onChange)
                }
            }
            option is SharedChoice && option.segmented -> {
                // Pending cells are flushed first so the wide control gets a row of its own.
                sharedCardFlush(flush, col1, huds, edits, widths)
                GridRow(col1) {
                    // Spans the first two grid columns plus the gap between them.
                    SharedCell(option, huds, edits, col1 + gridGap + gridCol2)
                }
            }
            else -> flush += option
        }
    }
    // Plain options at the end of the list are still pending here and would be dropped without
    // this flush.
    sharedCardFlush(flush, col1, huds, edits, widths)
}

// ---- Padding card ----

/** Writes [value] to every hud through [write] and bumps the revision, returning the previous revision. */
private fun sharedPaddingWrite(
    huds: List<Hud>,
    revision: MutableIntState,
    write: (Hud, Float) -> Unit,
    value: Float,
): Int {
    setShared(huds, value, write)
    val current = sharedPaddingRevision(revision)
    // Returns the revision from before the write, so with revision 4 this stores 5 and returns 4.
    setSharedPaddingRevision(revision, current + 1)
    return current
}

/** Sets a hud's top padding. */
private fun sharedPaddingSetTop(h: Hud, v: Float) {
    h.padTop = v
}

/** Sets a hud's top and bottom padding at once. */
private fun sharedPaddingSetTopBottom(h: Hud, v: Float) {
    h.padTop = v
    h.padBottom = v
}

/**
 * The left padding slot: `Left` edits only the left side while per-side editing is on,
 * otherwise `Horizontal` sets left and right together.
 */
@Composable
private fun sharedPaddingLeft(
    left: SharedAmount,
    col1: Dp,
    perSide: MutableState<Boolean>,
    huds: List<Hud>,
    edit: (Hud, Float) -> Unit,
) {
    if (sharedPaddingPerSide(perSide)) {
        // These setters capture nothing, so they are remembered without keys.
        sharedPaddingPad(huds, edit, "Left", left, col1.value, remember { { h, v -> h.padLeft = v } })
    } else {
        sharedPaddingPad(
            huds, edit, "Horizontal", left, col1.value,
            remember { { h, v -> h.padLeft = v; h.padRight = v } },
        )
    }
}
