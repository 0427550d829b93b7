package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * The scroll state of a page's lazy grid, saved with the page's navigation entry under [key], so
 * the page comes back at the same place when the player returns to it.
 */
@Composable
fun rememberRestorableLazyGridState(key: String): LazyGridState =
    rememberSaveable(key, saver = LazyGridState.Saver) { LazyGridState() }

/** The scroll state of a page's lazy list, saved under [key]; a change of any of [inputs] starts it at the top again. */
@Composable
fun rememberRestorableLazyListState(key: String, vararg inputs: Any?): LazyListState =
    rememberSaveable(key, *inputs, saver = LazyListState.Saver) { LazyListState() }
