package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.internal.ui.components.Text

private val SINGLE_BACKGROUND_HIDDEN = setOf("merge")

/** Position fields, the lock switch, the hint about individually locked HUDs and the scale row. */
@Composable
private fun positionAndScaleContent(
    huds: List<Hud>,
    locked: Boolean,
    mixedLock: Boolean,
    group: HudGroup?,
    scalable: Boolean,
    movable: List<Hud>,
    col1: Dp,
) {
    // huds must not be empty, since first() throws on an empty list; its position fields stand for
    // the whole selection.
    HudPositionFields(huds.first(), col1) {
        positionAndScaleExtras(scalable, movable, locked)
    }
    SwitchRow("Lock position", locked, isMixed = mixedLock, onChange = { value -> positionAndScaleLockChanged(group, huds, value) })
    // Only shown for an unlocked group that still holds HUDs locked on their own.
    if (!locked && huds.any { hud -> hud.locked } && group != null) {
        Text(
            "Some HUDs are locked on their own and hold still inside the group.",
            color = LocalTheme.current.textColorSecondary,
            fontSize = 12.sp,
        )
    }
    if (scalable && !locked) {
        val scale = HudGroups.scaleOf(movable)
        if (!HudGroups.hasUniformScale(movable)) {
            // A mean of 1.5 reads "Set every HUD to 1.50x".
            GroupRow("Set every HUD to %.2fx".format(scale), icon = "align", onClick = { HudGroups.matchScale(movable, scale) })
        }
    }
}

/** Applies the card's own switch to every HUD and records the edit. */
private fun sharedCardSwitchChanged(cardSwitch: SharedToggle?, huds: List<Hud>, edits: SharedEdits, value: Boolean) {
    cardSwitch?.apply(huds, value)
    edits.bump()
}

/**
 * Body of the shared options card: the group background switch for the background section, then
 * each shown option as a switch row, a segmented choice row or a cell of the grid.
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
    val widths = listOf(col1, GridCol2, GridCol3)
    // Options waiting to be laid out together in the next grid row.
    val cells = ArrayList<SharedOption>()
    if (section == SharedSection.Background && group != null) {
        // One background for the whole group; only available when no HUD has taken it over.
        SwitchRow(
            groupBackgroundLabel,
            singleBackground,
            false,
            !backgroundTakenOver && (singleBackground || canShareBackground),
            onChange = { value ->
                HudGroups.setSingleBackground(group, value)
                edits.bump()
            },
        )
    }
    options.forEach { option ->
        if (option === cardSwitch || !SharedOptions.isShown(option, huds)) return@forEach
        if (singleBackground && option.id in SINGLE_BACKGROUND_HIDDEN) return@forEach
        // With a single background the border switch stays only while some HUD still has a border,
        // so it can still be turned off.
        if (singleBackground && option.id == "borderEnabled" && huds.none { hud -> hud.borderEnabled }) return@forEach
        when {
            option is SharedToggle -> {
                // Pending grid cells are emitted before the full-width row so options keep their
                // list order.
                flushSharedCells(cells, col1, huds, edits, widths)
                // Keyed by id so each switch keeps its own state when options are shown or hidden.
                key(option.id) {
                    val value = option.resolve(huds)
                    SwitchRow(
                        label = option.label,
                        isOn = value.isOn(),
                        isMixed = value.isMixed(),
                        onChange = { checked ->
                            option.apply(huds, checked)
                            edits.bump()
                        },
                    )
                }
            }
            option is SharedChoice && option.segmented -> {
                flushSharedCells(cells, col1, huds, edits, widths)
                GridRow(col1) {
                    // Spans the first two columns plus the gap between them.
                    SharedCell(option, huds, edits, col1 + GridGap + GridCol2)
                }
            }
            else -> cells += option
        }
    }
    // Emits cells left over after the last full-width row.
    flushSharedCells(cells, col1, huds, edits, widths)
}
