package org.melmevik.oneconfig.internal.ui.components.item

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Grid `itemContent` slot: renders an [ItemTile] for the item at the given index, using the
 * captured `items`, `selected`, `enabled` and `onClick` functions.
 */
class ItemGridContent(
    private val items: List<Any?>,
    private val selected: (ItemDescriptor) -> Boolean,
    private val enabled: (ItemDescriptor) -> Boolean,
    private val onClick: ((ItemDescriptor) -> Unit)?,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every element of items must be an ItemDescriptor, or this cast throws.
        val item = items[index] as ItemDescriptor
        // Capture onClick as local val before checking for null.
        val localOnClick = onClick
        val clickLambda: (() -> Unit)? = if (localOnClick != null) {
            // Keyed on both handler and item, so the lambda is rebuilt when either changes;
            // otherwise a reused slot would report a stale item.
            remember(localOnClick, item) { { localOnClick(item) } }
        } else {
            // With no handler, ItemTile receives a null onClick.
            null
        }
        ItemTile(
            item = item,
            modifier = Modifier.fillMaxWidth(),
            selected = selected(item),
            enabled = enabled(item),
            onClick = clickLambda,
        )
    }
}
