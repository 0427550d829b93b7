/*
 * Adapts a per-entry content-type function into a lookup by index into the list entries.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class ConfigScreenItemsContentType(
    private val contentType: (ConfigListEntry) -> Any?,
    private val listEntries: List<ConfigListEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(listEntries[index])
}
