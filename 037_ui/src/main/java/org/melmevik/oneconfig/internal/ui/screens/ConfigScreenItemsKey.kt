/*
 * Maps an optional per-entry key function to an index-based one, or null without one.
 */
package org.melmevik.oneconfig.internal.ui.screens

private fun ConfigScreenItemsKey(
    key: ((ConfigListEntry) -> Any)?,
    items: List<ConfigListEntry>,
) = if (key != null) {
    { index: Int -> key(items[index]) }
} else null
