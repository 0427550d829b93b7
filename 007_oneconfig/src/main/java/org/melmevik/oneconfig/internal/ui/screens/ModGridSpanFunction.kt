/*
 * Computes grid item spans by looking up the entry at each index and passing the scope, the index
 * and the entry to the given span lambda.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry

class ModGridSpanFunction(
    private val span: (LazyGridItemSpanScope, Int, ModGridEntry) -> GridItemSpan,
    private val items: List<ModGridEntry>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, index, items[index])
}
