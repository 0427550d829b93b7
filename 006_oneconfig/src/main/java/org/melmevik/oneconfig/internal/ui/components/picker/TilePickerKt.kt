package org.melmevik.oneconfig.internal.ui.components.picker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * Body of the picker's constrained area: sizes itself to fit the grid for [entries] (or the message height when
 * there are none) and shows either the empty message or the tile grid of [filtered] entries.
 */
@Composable
private fun BoxWithConstraintsScope.TilePickerContent(
    entries: List<PickerEntry>,
    gridMaxHeight: Dp,
    cellSize: Dp,
    gutter: Dp,
    filtered: List<PickerEntry>,
    emptyKey: String,
    icon: @Composable (PickerEntry, isSelected: Boolean, Modifier) -> Unit,
    selected: List<PickerEntry>,
    maxEntries: Int,
    onToggle: (PickerEntry) -> Unit,
) {
    val density = LocalDensity.current
    // Sizing works in pixels because constraints.maxWidth is in pixels; the fitted pixel height is
    // converted back to Dp.
    val height = with (density) {
        // Height comes from all entries rather than filtered ones, so the box keeps its size while
        // filtering. With no entries, the message height is capped at gridMaxHeight.
        if (entries.isEmpty()) minOf(gridMaxHeight, PickerMessageHeight)
        else fittedGridHeight(entries.size, constraints.maxWidth, cellSize.roundToPx(), TileGridSpacing.roundToPx(), gutter.roundToPx(), gridMaxHeight.roundToPx()).toDp()
    }
    Box (Modifier
        .fillMaxWidth()
        .height(height)) {
        // A filter that matches nothing shows the message at the full grid height.
        if (filtered.isEmpty()) {
            PickerMessage(emptyKey, height = height)
        } else {
            val modifier = Modifier.fillMaxSize()
            // These lambdas are remembered by their inputs, so TileGrid gets a new lambda only
            // when selection, limit or callback changes.
            val isSelected = remember(selected) { { entry: PickerEntry -> entry in selected } }
            // An entry stays enabled while it is selected or the selection limit (0 = unlimited) isn't reached
            val isEnabled = remember(selected, maxEntries) { { entry: PickerEntry -> maxEntries == 0 || entry in selected || selected.size < maxEntries } }
            val onToggleEntry = remember(onToggle) { { entry: PickerEntry -> onToggle(entry) } }
            TileGrid(
                filtered, icon, modifier,
                isSelected = isSelected, isEnabled = isEnabled,
                cellSize = cellSize, gridMaxHeight, gutter = gutter, onToggle = onToggleEntry
            )
        }
    }
}
