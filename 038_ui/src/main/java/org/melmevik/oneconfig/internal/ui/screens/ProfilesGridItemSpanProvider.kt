/*
 * Adapts an item-based span function to the index-based form a lazy grid calls, looking up
 * items[index] first.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ProfilesGridItemSpanProvider(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(thisItems: LazyGridItemSpanScope, it: Int): GridItemSpan = span(thisItems, items[it])
}
