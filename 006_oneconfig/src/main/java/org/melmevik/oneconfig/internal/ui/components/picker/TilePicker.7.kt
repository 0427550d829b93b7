package org.melmevik.oneconfig.internal.ui.components.picker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.internal.ui.components.containVerticalScroll
import org.melmevik.oneconfig.internal.ui.components.wheelScroll

@Composable
private fun TileGridScroll(
    modifier: Modifier,
    maxHeight: Dp,
    gridState: LazyGridState,
    gutter: Dp,
    cellSize: Dp,
    spacing: Dp,
    selected: (PickerEntry) -> Boolean,
    enabled: (PickerEntry) -> Boolean,
    onClick: (PickerEntry) -> Unit,
    unique: List<PickerEntry>,
    icon: @Composable (PickerEntry, Boolean, Boolean) -> Unit,
) {
    // The height is only capped, not fixed, so a short list shrinks the grid.
    val scrollModifier = modifier
        .fillMaxWidth()
        .heightIn(max = maxHeight)
    // Scroll input is only captured while the grid can actually scroll.
    ScrollContainer(
        state = gridState,
        modifier = scrollModifier
            .containVerticalScroll(remember(gridState) { { gridState.canScrollBackward || gridState.canScrollForward } })
            .wheelScroll(gridState, canScroll = remember(gridState) { { gridState.canScrollBackward || gridState.canScrollForward } }),
        contentPadding = gutter,
    ) {
        // Column count is derived from the width left after the gutter padding, with at least one
        // column. For example, 208 dp usable width, 40 dp cells and 8 dp spacing give (208 + 8) /
        // (40 + 8) = 4 columns. Leftover width widens the cells.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(cellSize),
            modifier = Modifier.fillMaxWidth(),
            state = gridState,
            contentPadding = PaddingValues(horizontal = gutter),
            verticalArrangement = Arrangement.spacedBy(spacing),
            horizontalArrangement = Arrangement.spacedBy(spacing),
        ) {
            // Keys must be distinct: a repeated id makes the lazy grid throw. Keying by id also
            // keeps each tile's state attached to its entry when the list reorders.
            items(unique, key = { it.id }) { entry ->
                TileGridItem(
                    entry = entry,
                    icon = icon,
                    selected = selected,
                    enabled = enabled,
                    onClick = onClick,
                )
            }
        }
    }
}

private fun onQueryChange(query: MutableState<String>, text: String) {
    query.value = text
}

/**
 * Linear scan of the selected ids for each tile.
 */
private fun isSelected(selected: List<String>, entry: PickerEntry): Boolean = entry.id in selected

private fun canSelectEntry(selected: List<String>, entry: PickerEntry, maxEntries: Int): Boolean = canSelect(selected, entry.id, maxEntries)

private fun toggleEntry(onToggle: (String) -> Unit, entry: PickerEntry) = onToggle(entry.id)
