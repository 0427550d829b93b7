package org.melmevik.oneconfig.internal.ui.components.item

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Draws the icon of an item, never shown as selected.
internal val itemIconContent: @Composable (ItemDescriptor, Modifier, Float) -> Unit = { item, modifier, alpha ->
    ItemIcon(item.id, modifier, false, alpha)
}
