package org.melmevik.oneconfig.internal.ui.api

import org.melmevik.oneconfig.api.ui.v1.ModCardType
import org.melmevik.oneconfig.api.ui.v1.ModCardTypes

/** One cell of the mods grid: a type's section header or a mod's card. */
sealed class ModGridEntry {
    /** The grid item key; a card's is its mod id, which the reorder state tracks. */
    abstract val key: Any

    class Header(val type: ModCardType, val cardCount: Int, val expanded: Boolean) : ModGridEntry() {
        override val key: Any get() = "header:${type.id}"
    }

    class Card(val data: ConfigData) : ModGridEntry() {
        override val key: Any get() = data.id
    }
}

/**
 * The grid of [mods] (already filtered and sorted): first the cards without a [ModCardType], then one
 * section per type, highest priority first, each a header followed by its cards unless [isCollapsed].
 */
fun buildModGridEntries(mods: List<ConfigData>, isCollapsed: (ModCardType) -> Boolean): List<ModGridEntry> {
    val byType = mods.groupBy { ModCardTypes.typeOf(it.id) }
    val entries = byType[null].orEmpty().mapTo(ArrayList<ModGridEntry>()) { ModGridEntry.Card(it) }
    byType.keys.filterNotNull().sortedByDescending { it.priority }.forEach { type ->
        val cards = byType.getValue(type)
        val expanded = !isCollapsed(type)
        entries += ModGridEntry.Header(type, cards.size, expanded)
        if (expanded) cards.mapTo(entries) { ModGridEntry.Card(it) }
    }
    return entries
}

/**
 * The order of the mod cards: favourites first, then as the selected sort mode says; the custom
 * order ([ModOrder]) breaks ties, then the title (names alike are ordered by id). Sort modes other than the built-in ones keep the custom order.
 */
fun modCardOrder(): Comparator<ConfigData> {
    val positions = ModOrder.current().withIndex().associate { it.value to it.index }
    val custom = compareBy<ConfigData> { positions[it.id] ?: Int.MAX_VALUE }
        .thenBy(String.CASE_INSENSITIVE_ORDER) { it.title.toString() }
    val alphabetical = compareBy<ConfigData, String>(String.CASE_INSENSITIVE_ORDER) { it.title.toString() }.thenBy { it.id }
    val byMode = when (ModSortStore.selectedId) {
        ModSortStore.ALPHABETICAL -> alphabetical
        ModSortStore.ENABLED_FIRST -> compareBy<ConfigData> { !it.isOn() }.then(custom)
        ModSortStore.DISABLED_FIRST -> compareBy<ConfigData> { it.isOn() }.then(custom)
        else -> custom
    }
    return compareBy<ConfigData> { !ModFavorites.isFavorite(it.id) }.then(byMode)
}

private fun ConfigData.isOn(): Boolean = runCatching { toggle?.isEnabled() }.getOrNull() == true

/**
 * Whether the card at [index] sits among favourites: it takes the state of the card before it in its
 * section, or, when it is the section's first card, of the card after it.
 */
fun List<ModGridEntry>.modFavoriteAt(index: Int, isFavorite: (String) -> Boolean): Boolean {
    val bounds = modGroupBounds(this, index)
    val before = (index - 1 downTo bounds.first).firstNotNullOfOrNull { (this[it] as? ModGridEntry.Card)?.data }
    val neighbour = before ?: (index + 1..bounds.last).firstNotNullOfOrNull { (this[it] as? ModGridEntry.Card)?.data }
    return neighbour?.let { isFavorite(it.id) } ?: false
}

/** The indices of the section (the entries between two headers) holding [index]. */
fun modGroupBounds(entries: List<ModGridEntry>, index: Int): IntRange {
    var start = index
    while (start > 0 && entries[start - 1] !is ModGridEntry.Header) start--
    var end = index
    while (end < entries.lastIndex && entries[end + 1] !is ModGridEntry.Header) end++
    return start..end
}
