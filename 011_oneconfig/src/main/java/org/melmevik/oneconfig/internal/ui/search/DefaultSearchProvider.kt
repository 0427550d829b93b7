/*
 * Filters the shared search corpus against a trimmed query and the requested scopes, keeping
 * documents in corpus order. Each field test goes through searchMatches, which tries a
 * case-insensitive substring before fuzzy edit distance. searchGrouped only buckets the result of
 * search.
 */
package org.melmevik.oneconfig.internal.ui.search

object DefaultSearchProvider : SearchProvider {

    override val priority: Int = 0
    override val isAvailable: Boolean = true

    override fun search(
        query: String,
        scopes: Set<SearchScope>
    ): List<SearchDocument<*>> {
        val q = query.trim()
        // A whitespace-only query trims to empty and returns nothing rather than matching
        // everything.
        if (q.isEmpty()) return emptyList()

        // Category, subcategory, id and path of keybind documents are only
        // searched when the Keybinds scope itself is requested; config fields
        // likewise only when a Config scope is requested.
        val searchingKeybinds = SearchScope.Keybinds in scopes
        val searchingConfig = scopes.any { it is SearchScope.Config }

        return SearchCorpus.corpus.values.filter { doc ->
            val meta = doc.metadata
            when {
                // A document is dropped unless it shares a scope with the request, so an empty
                // scopes set returns nothing.
                scopes.none { it in doc.scopes } -> false
                // Mod documents match on title and tags only; their description and other fields
                // are ignored.
                SearchScope.Mods in doc.scopes ->
                    matches(meta.title, q) || meta.tags.any { matches(it, q) }
                else -> matches(meta.title, q) ||
                        matches(meta.description, q) ||
                        meta.tags.any { matches(it, q) } ||
                        (searchingConfig && doc.scopes.any { it is SearchScope.Config } &&
                                (matches(meta.category, q) || matches(meta.subcategory, q) || matches(meta.id, q))) ||
                        (SearchScope.Huds in doc.scopes &&
                                (matches(meta.category, q) || matches(meta.subcategory, q) || matches(meta.id, q) || matches(meta.modTitle, q))) ||
                        (searchingKeybinds && SearchScope.Keybinds in doc.scopes &&
                                (matches(meta.category, q) || matches(meta.subcategory, q) || matches(meta.id, q) || matches(meta.path, q)))
            }
        }
    }

    override fun <T : Any> searchGrouped(
        query: String,
        scopes: Set<SearchScope>,
        grouper: (SearchDocument<*>) -> T
    ): Map<T, List<SearchDocument<*>>> {
        // groupBy keeps keys in first-seen order and each list in search order.
        return search(query, scopes).groupBy(grouper)
    }

    private fun matches(text: String?, query: String): Boolean {
        // A null field never matches.
        return text != null && searchMatches(text, query)
    }
}
