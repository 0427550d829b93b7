/*
 * Rows of the settings list; each key starts with its kind, so headers and items never share a
 * key.
 */
package org.melmevik.oneconfig.internal.ui.search

/** One row of the settings list. */
sealed interface ConfigListEntry {
    val key: String

    class CategoryHeader(val title: String) : ConfigListEntry {
        override val key get() = "category:$title"
    }

    class SubcategoryHeader(val title: String, val category: String) : ConfigListEntry {
        override val key get() = "subcategory:$category/$title"
    }

    class Item(val node: SettingNode, val category: String, val index: Int) : ConfigListEntry {
        /**
         * An item's key is its category and position, not its node.
         */
        override val key get() = "item:$category/$index"
    }
}
