package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.ui.v1.components.Switch

/**
 * The padding rows of the shared HUD settings. With per-side off, the top field is shown as
 * "Vertical". Turning per-side off copies left to right and top to bottom on every HUD and
 * bumps the revision.
 */
@Composable
private fun paddingRow(
    left: SharedAmount, top: SharedAmount, right: SharedAmount, bottom: SharedAmount,
    col1: Dp, perSideState: MutableState<Boolean>, revisionState: MutableIntState,
    edit: (Hud, Float) -> Unit, huds: List<Hud>,
) {
    var perSide by perSideState
    var revision by revisionState
    RowWithFold(perSide, {
        // first row: Left | Top (or Vertical) | per-side switch
        GridRow(
            col1,
            {
                // With per-side off, one field writes both sides and shows the left value, which
                // the copy on switching off makes equal to the right.
                if (perSide) Pad(huds, edit, "Left", left, col1) { h, v -> h.padLeft = v }
                else Pad(huds, edit, "Horizontal", left, col1) { h, v -> h.padLeft = v; h.padRight = v }
            },
            {
                if (perSide) Pad(huds, edit, "Top", top, gridCol2) { h, v -> h.padTop = v }
                else Pad(huds, edit, "Vertical", top, gridCol2) { h, v -> h.padTop = v; h.padBottom = v }
            },
            { LabeledControl("Per side") { Switch(perSide, { v ->
                perSide = v
                // Only switching off copies anything; switching on keeps each HUD's current four
                // values.
                if (!v) {
                    // Writes inside the mutable snapshot apply together when the block ends, so no
                    // reader sees only some HUDs copied.
                    Snapshot.withMutableSnapshot {
                        huds.forEach { h ->
                            h.padRight = h.padLeft
                            h.padBottom = h.padTop
                        }
                    }
                    // Bumped after the snapshot applies, so anything reading the revision sees the
                    // copied values.
                    revision++
                }
            }, compact = true) } },
        )
    }) {
        // second row: Right | Bottom
        GridRow(
            col1,
            { Pad(huds, edit, "Right", right, col1) { h, v -> h.padRight = v } },
            { Pad(huds, edit, "Bottom", bottom, gridCol2) { h, v -> h.padBottom = v } },
        )
    }
}
