/*
 * Serves as a color callback for one list entry: each call packs the color into an ARGB int and
 * stores it under the entry's id.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

internal class ColorEntryUpdater(
    private val state: ListEntriesState<Int>,
    private val entry: ListRowEntry<Int>,
) : (Color) -> Unit {

    override fun invoke(color: Color) {
        state.update(entry.id, color.toArgb())
    }
}
