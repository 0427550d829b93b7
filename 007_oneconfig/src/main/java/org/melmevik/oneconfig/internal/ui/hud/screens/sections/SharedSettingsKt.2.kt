package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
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
 * Shows a shared property through its proxy and, when the selected HUDs' values differ,
 * notes that they are mixed and offers to set every HUD to the shown value.
 */
@Composable
private fun SharedPropertyRow(shared: SharedProperty<*>, proxy: Property<Any?>, edits: SharedEdits) {
    // Read the revision so this row recomposes after shared edits.
    @Suppress("UNUSED_EXPRESSION") edits.revision
    val display = rememberDisplay(proxy)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        HudOptionRow(proxy)
        if (shared.resolve().isMixed) {
            Text(
                "Mixed between these HUDs, changing it sets it for all of them.",
                color = LocalTheme.current.textColorSecondary,
                fontSize = 12.sp,
            )
            if (display == Property.Display.SHOWN) {
                // Remembered per proxy so the callback is not rebuilt on every recomposition.
                val setAll = remember(proxy) { { proxy.setReferential(proxy.get()) } }
                GroupRow("Set every HUD to the value shown", "align", setAll)
            }
        }
    }
}

/** The value format for a slider whose HUDs disagree, or null when they agree. */
private fun mixedFormat(mixed: Boolean): ((Float) -> String)? = if (mixed) {
    { "Mixed" }
} else {
    null
}

/** Lays [cells] out in grid rows of three columns, then clears them. */
@Composable
private fun sharedCardFlush(
    cells: ArrayList<SharedOption>,
    col1: Dp,
    huds: List<Hud>,
    edits: SharedEdits,
    widths: List<Dp>,
) {
    // The last row may be short: seven cells give rows of 3, 3 and 1, so each grid cell must
    // handle a missing entry.
    for (row in cells.chunked(3)) {
        GridRow(
            col1,
            { sharedCardFlushGrid0(row, huds, edits, widths) },
            { sharedCardFlushGrid1(row, huds, edits, widths) },
            { sharedCardFlushGrid2(row, huds, edits, widths) },
        )
    }
    // The buffer belongs to the caller and is emptied here so it can be refilled for the next
    // card.
    cells.clear()
}

/** One labeled padding control, flagged as mixed when the selected HUDs disagree. */
@Composable
private fun SharedPaddingPad(
    huds: List<Hud>,
    edit: ((Hud, Float) -> Unit, Float) -> Int,
    label: String,
    option: SharedAmount,
    width: Dp,
    write: (Hud, Float) -> Unit,
) {
    val value = option.resolve(huds)
    LabeledControl(label, value.isMixed) {
        sharedPaddingPadContent(value, option, huds, edit, write, width)
    }
}

/** Gives [content] the selected HUDs and a remembered [SharedEdits]. */
@Composable
private fun SharedContent(
    huds: Collection<Hud>,
    content: @Composable (List<Hud>, SharedEdits) -> Unit,
) {
    // Snapshot the collection so the key compares a stable list.
    val list = huds.toList()
    // Keyed on the HUD list so a different selection gets a fresh SharedEdits; an equal list, with
    // the same HUDs in the same order, keeps the remembered one.
    key(list) {
        val edits = remember { SharedEdits() }
        content(list, edits)
    }
}
