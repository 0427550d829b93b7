/*
 * Pure helpers for item lists: cleaning ids, matching descriptors to a search query, and toggling
 * an id in a capped selection.
 */
@file:JvmName("ItemCatalogServiceKt")

package org.melmevik.oneconfig.internal.ui.components.item

fun normalizeItemIds(ids: Iterable<String>): List<String>
    = ids.map(String::trim).filter(String::isNotEmpty).distinct()

fun filterItems(items: List<ItemDescriptor>, query: String): List<ItemDescriptor> {
    // Every whitespace-separated term must occur in the name or id, ignoring case; a blank query
    // keeps all items.
    val terms = query.trim().lowercase().split(Regex("\\s+")).filter(String::isNotEmpty)
    if (terms.isEmpty()) return items
    return items.filter { item ->
        val haystack = "${item.displayName.lowercase()} ${item.id.lowercase()}"
        terms.all(haystack::contains)
    }
}

fun toggleItem(selected: List<String>, id: String, maxEntries: Int): List<String>
    {
    val current = normalizeItemIds(selected)
    if (current.contains(id)) return current - id
    // A cap of 1 replaces the whole selection; a cap of 0 or less means no limit, and at the cap
    // the add is ignored.
    if (maxEntries == 1) return listOf(id)
    if (maxEntries > 0 && current.size >= maxEntries) return current
    return current + id
}
