/*
 * Adapts a span lambda that also takes the entry to the grid's scope-and-index form.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry

private class ModGridItemSpanFunction(
    private val span: LazyGridItemSpanScope.(Int, Any?) -> GridItemSpan,
    private val items: List<ModGridEntry>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope becomes span's receiver, so it can read grid details such as the line's span
     * count.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
