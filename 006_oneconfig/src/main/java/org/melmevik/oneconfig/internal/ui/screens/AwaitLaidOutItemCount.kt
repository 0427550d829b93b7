package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

/**
 * Suspends until the lazy list reports at least as many items as the page has list keys, and
 * returns that item count. The caller bounds the wait with a timeout.
 */
internal suspend fun awaitLaidOutItemCount(lazyListState: LazyListState, listKeys: List<String>): Int {
    // Finishes on the first emission if the count already suffices; with no keys, any count, even
    // zero, does.
    return snapshotFlow { lazyListState.layoutInfo.totalItemsCount }
        .first { it >= listKeys.size }
}
