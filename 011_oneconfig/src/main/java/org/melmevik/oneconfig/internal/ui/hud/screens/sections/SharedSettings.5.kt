package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.screens.HudOptionRow
import org.melmevik.oneconfig.internal.ui.screens.rememberDisplay

/**
 * One shared property row. When the value differs between the HUDs it adds a note and,
 * if the property is shown, a button that sets every HUD to the shown value.
 */
@Composable
private fun SharedPropertyRow(shared: SharedProperty, proxy: Property<Any?>, edits: SharedEdits) {
    edits.observe()
    val display = rememberDisplay(proxy)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        HudOptionRow(proxy)
        if (shared.resolve().isMixed()) {
            Column(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = "Mixed between these HUDs, changing it sets it for all of them.",
                    color = LocalTheme.current.textColorSecondary,
                    fontSize = 12.sp,
                )
                // The button appears only while the property is shown, since it copies the visible
                // value.
                if (display == Property.Display.SHOWN) {
                    // The lambda reads proxy.get() when clicked, not when composed, so it applies
                    // the value shown at that moment. Keying on proxy keeps one lambda per
                    // property across recompositions.
                    val setAll = remember(proxy) { { proxy.setReferential(proxy.get()) } }
                    GroupRow(
                        title = "Set every HUD to the value shown",
                        description = "align",
                        onClick = setAll,
                    )
                }
            }
        }
    }
}

/** Formatter for a mixed value, or null when the value is not mixed. */
private fun mixedFormat(mixed: Boolean): ((Float) -> String)? = if (mixed) { { _ -> "—" } } else null

/** Draws the pending cells in rows of three, then empties the list. */
@Composable
private fun sharedCardFlush(cells: ArrayList<SharedOption>, col1: Dp, huds: List<Hud>, edits: SharedEdits, widths: List<Dp>) {
    // The last row may hold one or two cells. For example, 5 cells give rows of 3 and 2, and the
    // third box of the second row stays empty. A widths entry is read only for a box that has a
    // cell.
    for (row in cells.chunked(3)) {
        GridRow(
            col1 = col1,
            box0 = { row.getOrNull(0)?.let { cell -> sharedGroupBox(cell, huds, edits, widths[0]) } },
            box1 = { row.getOrNull(1)?.let { cell -> sharedGroupBox(cell, huds, edits, widths[1]) } },
            box2 = { row.getOrNull(2)?.let { cell -> sharedGroupBox(cell, huds, edits, widths[2]) } },
        )
    }
    // Emptying the list lets the same one collect the next batch without drawing these cells
    // again.
    cells.clear()
}

/** Reads and writes the revision counter held in the state. */
private var MutableIntState.revision: Int
    get() = intValue
    set(value) { intValue = value }
