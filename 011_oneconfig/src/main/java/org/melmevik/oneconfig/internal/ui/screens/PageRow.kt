package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.search.ConfigListEntry

/** A renderable node on a page: a category header or a titled section of items. */
internal sealed interface PageRow {
    /**
     * Heading wraps one category header entry and holds no items of its own.
     */
    class Heading(val entry: ConfigListEntry.CategoryHeader) : PageRow
    class Section(
        val id: String,
        val title: String?,
        val items: List<ConfigListEntry.Item>,
    ) : PageRow
}
