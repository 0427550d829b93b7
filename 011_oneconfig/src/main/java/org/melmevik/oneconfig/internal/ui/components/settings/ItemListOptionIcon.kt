/*
 * Adapts ItemIcon to the three-argument icon shape that list options take. It draws from the id
 * and modifier and ignores the ItemDescriptor.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.internal.ui.components.item.ItemDescriptor
import org.melmevik.oneconfig.internal.ui.components.item.ItemIcon

internal val ItemListOptionIcon: @Composable (id: String, descriptor: ItemDescriptor?, modifier: Modifier) -> Unit =
    { id, _, modifier ->
        ItemIcon(id, modifier = modifier)
    }
