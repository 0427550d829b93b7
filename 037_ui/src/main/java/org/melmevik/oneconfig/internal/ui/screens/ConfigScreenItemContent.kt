/*
 * Builds a lazy-list item lambda that fetches the entry at the given index and renders it by kind:
 * headers by title, leaf settings as a setting row, accordions as an accordion row.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The index must lie within items, or the list lookup throws.
 */
@Composable
private fun ItemContent(items: List<ConfigListEntry>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    when (val it = items[index]) {
        is ConfigListEntry.CategoryHeader -> CategoryHeader(it.title)
        is ConfigListEntry.SubcategoryHeader -> SubcategoryHeader(it.title)
        is ConfigListEntry.Item -> when (val node = it.node) {
            is SettingNode.Leaf -> SettingRow(node.prop)
            is SettingNode.Accordion -> AccordionRow(node)
        }
    }
}
