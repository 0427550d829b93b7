/*
 * Turns a per-entry content-type function into one taking an index into items.
 */
package org.melmevik.oneconfig.internal.ui.screens

private fun ConfigScreenItemsContentType(
    contentType: ((ConfigListEntry) -> Any?),
    items: List<ConfigListEntry>,
) = { index: Int -> contentType(items[index]) }
