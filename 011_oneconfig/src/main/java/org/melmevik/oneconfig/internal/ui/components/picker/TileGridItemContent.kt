/*
 * Renders one lazy-grid cell of a picker: the index selects an entry from items, the selected and
 * enabled predicates are evaluated for it, and everything goes to PickerTile with a full-width
 * modifier and the shared icon lambda.
 */
package org.melmevik.oneconfig.internal.ui.components.picker

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class TileGridItemContent(
    private val items: List<PickerEntry>,
    private val icon: @Composable (
        entry: PickerEntry,
        modifier: Modifier,
        selected: Boolean,
    ) -> Unit,
    private val selected: (PickerEntry) -> Boolean,
    private val enabled: (PickerEntry) -> Boolean,
    private val onClick: ((PickerEntry) -> Unit)?,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val entry = items[index]
        val modifier = Modifier.fillMaxWidth()
        val isSelected = selected(entry)
        val isEnabled = enabled(entry)
        // With no onClick the tile gets a null handler. Otherwise the per-entry lambda is
        // remembered under the keys click and entry, so recomposition reuses it until either
        // changes.
        val handle = onClick?.let { click ->
            remember(click, entry) {
                { click(entry) }
            }
        }
        PickerTile(
            entry,
            icon,
            modifier,
            isSelected,
            isEnabled,
            onClick = handle,
        )
    }
}
