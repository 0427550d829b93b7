package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme

/**
 * A grid of tiles that fills as many columns of at least [minCellWidth] as the width allows, and
 * [group] splits the grid with full-line-wide headers. A themed [Scrollbar] is overlaid on the trailing edge.
 *
 * Tiles animate their reorder placement. Mouse wheel scrolling here animates smoothly.
 */
@ExperimentalDesignUiApi
@Composable
fun <T> CardGrid(
    items: List<T>,
    key: (T) -> Any,
    modifier: Modifier = Modifier,
    minCellWidth: Dp = 180.dp,
    state: LazyGridState = rememberLazyGridState(),
    group: ((T) -> String)? = null,
    content: @Composable (T) -> Unit,
) {
    val spacing = PolyTheme.current.spacing
    // Entries are rebuilt only when items, key or group changes, not on every recomposition.
    val entries = remember(items, key, group) { items.cardGridEntries(key, group) }
    // Keep every tile's trailing edge clear of the overlaid scrollbar: its themed thickness plus the
    // horizontal margin on both of its sides.
    val scrollbar = themedScrollbarStyle()
    val scrollbarGutter = scrollbar.thickness + (spacing.xs + spacing.xs)

    Box(modifier.smoothWheelScroll(state)) {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minCellWidth),
            modifier = Modifier.fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(end = scrollbarGutter, bottom = spacing.l),
            verticalArrangement = Arrangement.spacedBy(spacing.l),
            horizontalArrangement = Arrangement.spacedBy(spacing.l),
        ) {
            // Lazy grid keys must be unique across headers and tiles, and a duplicate key throws.
            // Header keys are CardGridHeaderKey values, so they stay apart from tile keys unless
            // key returns that type.
            for (entry in entries) {
                when (entry) {
                    is CardGridEntry.Header -> item(
                        key = entry.key,
                        span = { GridItemSpan(maxLineSpan) },
                        contentType = CardGridHeaderKey::class,
                    ) {
                        // Header names can repeat, so the key pairs the name with its run number.
                        SectionHeader(
                            entry.name,
                            Modifier
                                .animateItem(fadeInSpec = null, placementSpec = Motion.itemPlacementSpec(), fadeOutSpec = null)
                                .padding(top = if (entry.key.run == 0) 0.dp else spacing.m),
                        )
                    }

                    // animateItem makes a tile glide to its new cell after a reorder instead of
                    // popping; fading in and out is turned off.
                    is CardGridEntry.Item -> item(key = entry.key) {
                        Box(Modifier.animateItem(fadeInSpec = null, placementSpec = Motion.itemPlacementSpec(), fadeOutSpec = null)) { content(entry.value) }
                    }
                }
            }
        }
        // An overlay, not a grid cell, so it stays at the trailing edge while the grid scrolls.
        Box(Modifier.matchParentSize()) {
            // Sharing the grid's state lets the thumb follow the grid's scroll position.
            Scrollbar(
                state,
                Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .padding(horizontal = spacing.xs),
            )
        }
    }
}

/**
 * Flattens [this] into the entries [CardGrid] lays out: one [CardGridEntry.Header] before each run
 * sharing a group, then that run's items. Runs are numbered by encounter order so even non-consecutive
 * groups keep distinct stable keys.
 */
private fun <T> List<T>.cardGridEntries(
    key: (T) -> Any,
    group: ((T) -> String)?,
): List<CardGridEntry<T>> {
    // Without grouping there are no headers, only one entry per item.
    if (group == null) return map { CardGridEntry.Item(it, key(it)) }
    // The capacity is only a starting size; the list grows if more headers are needed.
    val entries = ArrayList<CardGridEntry<T>>(size + 4)
    var current: String? = null
    var run = 0
    for (item in this) {
        val name = group(item)
        // current starts as null and group names are non-null, so the first item always opens a
        // header. An empty list yields no entries.
        if (name != current) {
            // Post-increment gives the first header run 0, which the header padding checks to skip
            // its top gap. Groups A, B, A become keys (A,0), (B,1), (A,2), so a repeated name
            // never reuses a key.
            entries.add(CardGridEntry.Header(name, CardGridHeaderKey(name, run++)))
            current = name
        }
        entries.add(CardGridEntry.Item(item, key(item)))
    }
    return entries
}
