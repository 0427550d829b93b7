/*
 * A shared lambda with the tile-icon signature that draws an item's icon by its id.
 */
package org.melmevik.oneconfig.internal.ui.components.item

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val itemTileIcon: @Composable (item: ItemDescriptor, modifier: Modifier, alpha: Float) -> Unit =
    { item, modifier, alpha ->
        ItemIcon(item.id, modifier, false, alpha)
    }
