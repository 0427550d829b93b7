package org.melmevik.oneconfig.internal.ui.components.picker

import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.SearchField
import org.melmevik.oneconfig.internal.ui.components.localizedString

private val PickerTileSize = 48.dp
private val TileGridScrollbarThickness = 3.dp

val TileGridSpacing = 6.dp

/**
 * Plain uniform tile grid: square slots, gap = [spacing] both ways, scrollbar in the right gutter.
 * Entries are de-duplicated by id.
 */
@Composable
fun <T : PickerEntry> TileGrid(
    entries: List<T>,
    icon: @Composable (entry: T, modifier: Modifier, cellSize: Float) -> Unit,
    modifier: Modifier = Modifier,
    selected: ((T) -> Boolean)? = { false },
    enabled: ((T) -> Boolean)? = { true },
    cellSize: Dp = PickerTileSize,
    maxHeight: Dp = 300.dp,
    spacing: Dp = TileGridSpacing,
    gutter: Dp = 12.dp,
    onClick: ((T) -> Unit)? = null,
) {
    val gridState = rememberLazyGridState()
    // Keeps the first entry for each id and drops later ones. The result is recomputed only when
    // `entries` changes.
    val unique = remember(entries) { entries.distinctBy { it.id } }
    // Narrower scrollbar for the grid.
    val scrollbarStyle = LocalScrollbarStyle.current.copy(thickness = TileGridScrollbarThickness)
    // The thinner scrollbar style applies only inside this subtree.
    CompositionLocalProvider(LocalScrollbarStyle provides scrollbarStyle) {
        // The height is capped at `maxHeight`, and the grid scrolls beyond that.
        Box(modifier.heightIn(max = maxHeight)) {
            // Adaptive fits as many columns of at least `cellSize` as the width allows. For
            // example, 200dp minus the 12dp gutter leaves 188dp, and (188 + 6) / (48 + 6) gives 3
            // columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(cellSize),
                state = gridState,
                modifier = Modifier.padding(end = gutter),
                horizontalArrangement = Arrangement.spacedBy(spacing),
                verticalArrangement = Arrangement.spacedBy(spacing),
            ) {
                items(unique) { entry ->
                    val isSelected = selected?.invoke(entry) == true
                    // A null `enabled` counts as enabled, and a null `selected` counts as not
                    // selected.
                    val isEnabled = enabled?.invoke(entry) != false
                    // Each tile stays exactly `cellSize` even when an adaptive column is wider
                    // than that.
                    icon(
                        entry,
                        Modifier
                            .size(cellSize)
                            .selectable(
                                selected = isSelected,
                                enabled = isEnabled,
                                onClick = { onClick?.invoke(entry) },
                            ),
                        cellSize.value,
                    )
                }
            }
            // The scrollbar is drawn after the grid so it sits on top, inside the end padding the
            // grid leaves free.
            VerticalScrollbar(
                rememberScrollbarAdapter(gridState),
                Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
            )
        }
    }
}

// ============================================================================
// Search field
// ============================================================================

/**
 * Shared picker search field with a localized placeholder, delegating to [SearchField] at Regular
 * size. [placeholderKey] is a lang key (e.g. `oneconfig.picker.search`). [autoFocus] requests focus
 * when the field is first composed.
 */
@Composable
fun PickerSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    autoFocus: Boolean = false,
    placeholderKey: String? = "oneconfig.picker.search",
) {
    val focusRequester = remember { FocusRequester() }
    // This runs once when the field enters composition. `requestFocus` can throw if the requester
    // is not yet attached, so the failure is swallowed.
    if (autoFocus) LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    SearchField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = localizedString(null, placeholderKey),
        size = ControlSize.Regular,
        focusRequester = focusRequester,
    )
}
