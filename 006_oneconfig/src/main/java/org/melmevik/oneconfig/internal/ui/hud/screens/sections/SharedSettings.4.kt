package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.screens.HudOptionRow
import org.melmevik.oneconfig.internal.ui.screens.rememberDisplay
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * One row of the Shared Settings panel: the control for [proxy], and, when the selected HUDs
 * disagree on [shared], a note saying so plus a row that sets every HUD to the value shown.
 * [edits] is observed so the row recomposes after any shared change.
 */
@Composable
private fun SharedPropertyRow(shared: SharedProperty, proxy: Property<Any>, edits: SharedEdits) {
    // Observe shared edits so `display` is re-read after any change.
    edits.observe()
    val display = rememberDisplay(proxy)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        HudOptionRow(proxy)
        // resolve() runs on every recomposition. Because edits is observed, the mixed note appears
        // or disappears as soon as any shared edit changes agreement.
        if (shared.resolve().isMixed()) Column(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Mixed between these HUDs, changing it sets it for all of them.",
                color = LocalTheme.current.textColorSecondary, fontSize = 12.sp)
            // The reset row is only offered while the property is shown.
            if (display == Property.Display.SHOWN) GroupRow(
                title = "Set every HUD to the value shown",
                icon = "align",
                onClick = remember(proxy) { { proxy.setReferential(proxy.get()) } },
            )
        }
    }
}

/** Value format for a shared control whose HUDs differ; null when they agree. */
private fun mixedFormat(mixed: Boolean): ((Float) -> String)? = if (mixed) ({ _: Float -> "Mixed" }) else null

/** Lays out the pending [cells] in grid rows of three, then empties the list. */
@Composable
private fun sharedCardFlush(cells: ArrayList<SharedOption>, col1: Dp, huds: List<Hud>, edits: SharedEdits, widths: List<Dp>) {
    // chunked(3) leaves a shorter last row, for example 7 cells give rows of 3, 3 and 1. getOrNull
    // leaves the missing slots empty, and each Card gets its column index 0 to 2.
    cells.chunked(3).forEach { row ->
        GridRow(
            col1,
            { row.getOrNull(0)?.let { Card(it, huds, edits, widths, 0) } },
            { row.getOrNull(1)?.let { Card(it, huds, edits, widths, 1) } },
            { row.getOrNull(2)?.let { Card(it, huds, edits, widths, 2) } },
        )
    }
    // Clearing after layout lets the caller refill the same list for the next batch without these
    // cells being laid out twice.
    cells.clear()
}
