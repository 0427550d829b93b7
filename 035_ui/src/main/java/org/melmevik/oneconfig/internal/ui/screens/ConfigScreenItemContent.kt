package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Content of one row of the settings list, chosen by the kind of entry at [invoke]'s index. */
private class ConfigScreenItemContent(
    private val listEntries: List<ConfigListEntry>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The row depends only on the entry at index; scope is unused, and index must lie within
        // listEntries.
        when (val e = listEntries[index]) {
            is ConfigListEntry.CategoryHeader -> CategoryHeader(e.title)
            is ConfigListEntry.SubcategoryHeader -> SubcategoryHeader(e.title)
            is ConfigListEntry.Item -> when (val n = e.node) {
                is SettingNode.Leaf -> SettingRow(n.prop)
                is SettingNode.Accordion -> AccordionRow(n)
            }
        }
    }
}
