package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.Hud

// Members used here, declared in other parts:
// private fun SharedValue<Boolean>.isOn(): Boolean
// private fun SharedValue<*>.isMixed(): Boolean
// @Composable private fun SharedCell(option: SharedOption, huds: List<Hud>, edits: SharedEdits, width: Dp)
// @Composable private fun flush(cells: ArrayList<SharedOption>, col1: Dp, huds: List<Hud>, edits: SharedEdits, widths: List<Dp>)
// @Composable private fun Pad(huds: List<Hud>, edit: ((Hud, Float) -> Unit, Float) -> Int, label: String, amount: SharedAmount, width: Dp, write: (Hud, Float) -> Unit)

private fun sharedCardMasterToggle(master: SharedToggle?, huds: List<Hud>, edits: SharedEdits, checked: Boolean) {
    master?.apply(huds, checked)
    // Bumps even when master is null.
    edits.bump()
}

/** Lays out the options of a card: toggles and segmented choices get their own rows, the rest are gathered into grid cells. */
@Composable
private fun SharedCardGrid(options: List<SharedOption>, master: SharedToggle?, huds: List<Hud>, edits: SharedEdits, col1: Dp) {
    val widths = listOf(col1, gridCol2, gridCol3)
    val cells = ArrayList<SharedOption>()
    for (option in options) {
        if (option !== master && SharedOptions.isShown(option, huds)) {
            if (option is SharedToggle) {
                // Gathered cells go out first so they stay above this row
                flush(cells, col1, huds, edits, widths)
                // Keying by id keeps each switch's state with its option when isShown hides or
                // reveals rows.
                key(option.id) {
                    val value = option.resolve(huds)
                    // Keyed on option, huds and edits so the callback never writes to a stale hud
                    // list.
                    SwitchRow(option.label, value.isOn(), value.isMixed(), remember(option, huds, edits) {
                        { checked: Boolean ->
                            option.apply(huds, checked)
                            edits.bump()
                        }
                    })
                }
            } else if (option is SharedChoice && option.segmented) {
                flush(cells, col1, huds, edits, widths)
                GridRow(col1) {
                    // A segmented choice spans the first two columns plus the gap between them.
                    SharedCell(option, huds, edits, col1 + gridGap + gridCol2)
                }
            } else {
                cells.add(option)
            }
        }
    }
    // Cells gathered after the last full-width row would be dropped without this final flush.
    flush(cells, col1, huds, edits, widths)
}

/** Writes a padding value to all huds and bumps the revision; returns the revision before the bump. */
private fun paddingWrite(huds: List<Hud>, revision: MutableIntState, write: (Hud, Float) -> Unit, value: Float): Int {
    setShared(huds, value, write)
    // Postfix increment, so callers get the revision the write was made against.
    return revision.intValue++
}

@Composable
private fun HorizontalPad(left: SharedAmount, col1: Dp, perSide: MutableState<Boolean>, huds: List<Hud>, edit: ((Hud, Float) -> Unit, Float) -> Int) {
    if (perSide.value) {
        Pad(huds, edit, "Left", left, col1, remember { { h: Hud, v: Float -> h.padLeft = v } })
    } else {
        // Writes both sides from one value; the left amount stands in for both when not per side.
        Pad(huds, edit, "Horizontal", left, col1, remember {
            { h: Hud, v: Float ->
                h.padLeft = v
                h.padRight = v
            }
        })
    }
}

@Composable
private fun VerticalPad(top: SharedAmount, perSide: MutableState<Boolean>, huds: List<Hud>, edit: ((Hud, Float) -> Unit, Float) -> Int) {
    if (perSide.value) {
        Pad(huds, edit, "Top", top, gridCol2, remember { { h: Hud, v: Float -> h.padTop = v } })
    } else {
        // Writes both top and bottom; the top amount is shown as the shared value.
        Pad(huds, edit, "Vertical", top, gridCol2, remember {
            { h: Hud, v: Float ->
                h.padTop = v
                h.padBottom = v
            }
        })
    }
}
