/*
 * Turns a per-entry key function into a lookup by index; an index outside listEntries throws.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class ConfigScreenItemsKey(
    private val key: (ConfigListEntry) -> Any,
    private val listEntries: List<ConfigListEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(listEntries[index])
}
