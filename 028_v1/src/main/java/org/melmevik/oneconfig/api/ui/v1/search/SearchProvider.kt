package org.melmevik.oneconfig.api.ui.v1.search

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * A source of search results for OneConfig's search, registered through the search bridge. Providers
 * are asked in order of [priority]; one that is not [isAvailable] is skipped.
 */
@ExperimentalOneConfigUiApi
public interface SearchProvider {
    public val priority: Int get() = 0

    public val isAvailable: Boolean get() = true

    /** The documents matching [query] within [scopes]. */
    public fun search(query: String, scopes: Set<SearchScope>): List<SearchDocument>
}
