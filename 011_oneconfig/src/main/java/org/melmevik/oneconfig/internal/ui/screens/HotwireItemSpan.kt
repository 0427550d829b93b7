/*
 * Adapts a per-mod span function to the index-based span form a lazy grid calls. invoke receives
 * the span scope and an index, looks up that mod in items, and calls span with the same scope.
 * This lets span read scope values such as the line width.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge.ModState

internal class HotwireItemSpan(
    private val span: LazyGridItemSpanScope.(ModState) -> GridItemSpan,
    private val items: List<ModState>,
) : LazyGridItemSpanScope.(Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = span(scope, items[index])
}
