/*
 * Builds the padding controls for a group of HUDs and applies one shared padding value to all of
 * them. paddingLayout lays out the left, top and per-side cells in one grid row and the right and
 * bottom cells in a second row. Turning per-side off copies each HUD's left and top padding onto
 * its right and bottom, then increments revision. applySharedCellAmount writes a value through a
 * SharedAmount and then bumps the shared edits.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.ui.v1.components.Switch

/**
 * Padding editor: a row with the left and top padding and a per-side switch, folding out
 * a second row with the right and bottom padding while per-side is on.
 */
@Composable
private fun paddingLayout(
    perSide: MutableState<Boolean>,
    left: SharedAmount,
    huds: List<Hud>,
    edit: (Hud, Float) -> Unit,
    top: SharedAmount,
    revision: MutableIntState,
    right: SharedAmount,
    bottom: SharedAmount,
    col1: Dp,
) {
    RowWithFold(
        perSide.value,
        {
            GridRow(
                col1 = col1,
                a = { leftCell(left, col1, perSide, huds, edit) },
                b = { topCell(top, perSide, huds, edit) },
                c = {
                    LabeledControl("Per side") {
                        // remember(huds) keeps the same callback until a different huds list is
                        // passed.
                        Switch(perSide.value, remember(huds) {
                            {
                                perSide.value = it
                                if (!it) {
                                    // Collapse: copy the main values to the opposite sides.
                                    Snapshot.withMutableSnapshot {
                                        huds.forEach { h ->
                                            h.padRight = h.padLeft
                                            h.padBottom = h.padTop
                                        }
                                    }
                                    // Runs after the snapshot block has applied the copied values,
                                    // so anything keyed on revision sees them.
                                    revision.intValue = revision.intValue + 1
                                }
                            }
                        }, compact = true)
                    }
                },
            )
        },
        {
            GridRow(
                col1 = col1,
                a = { Pad(huds, edit, "Right", right, col1) { h, v -> h.padRight = v } },
                b = { Pad(huds, edit, "Bottom", bottom, gridCol2) { h, v -> h.padBottom = v } },
            )
        },
    )
}

/**
 * The option must be a SharedAmount, or the cast throws ClassCastException.
 */
private fun applySharedCellAmount(option: SharedOption, huds: List<Hud>, edit: SharedEdits, value: Float) {
    (option as SharedAmount).apply(huds, value)
    edit.bump()
}
