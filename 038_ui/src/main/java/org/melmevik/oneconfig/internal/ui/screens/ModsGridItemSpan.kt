/*
 * Adapts a per-item span function to the scope-plus-index form that lazy grids take, passing the
 * scope through unchanged.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ModsGridItemSpan(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Out-of-range indexes fail in the list lookup.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}
