/*
 * A deprecated generic v1 CardGrid that hands its items, keys, optional grouping and per-item
 * content straight to the design-ui CardGrid, converting no values.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** @see org.melmevik.design.ui.components.CardGrid — moved to design-ui. */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.CardGrid. This will be removed in a later release.",
    ReplaceWith(
        "CardGrid(items = items, key = key, modifier = modifier, minCellWidth = minCellWidth, state = state, group = group, content = content)",
        "org.melmevik.design.ui.components.CardGrid",
    ),
)
/**
 * The state default calls rememberLazyGridState inside this composable, so the scroll position
 * lives here and is passed down. Callers can supply their own state to hold it higher up.
 * minCellWidth defaults to 180 dp.
 */
@ExperimentalOneConfigUiApi
@Composable
fun <T> CardGrid(
    items: List<T>,
    key: (T) -> Any,
    modifier: Modifier = Modifier,
    minCellWidth: Dp = 180.dp,
    state: LazyGridState = rememberLazyGridState(),
    group: ((T) -> String)? = null,
    content: @Composable (T) -> Unit,
) = org.melmevik.design.ui.components.CardGrid(
    items = items,
    key = key,
    modifier = modifier,
    minCellWidth = minCellWidth,
    state = state,
    group = group,
    content = content,
)
