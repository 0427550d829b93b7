/*
 * Searches the corpus for query within one config scope and groups matching documents under the
 * SearchRow that their Node payload maps to in index.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.api.config.v1.Node
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchDocument
import org.melmevik.oneconfig.internal.ui.search.SearchRow
import org.melmevik.oneconfig.internal.ui.search.SearchScope

/**
 * The grouping lambda yields null for a document whose payload is not a Node, or whose Node has no
 * entry in index.
 */
internal fun searchResults(
    query: String,
    scopeId: String,
    index: Map<Node, SearchRow>,
): Map<SearchRow, List<SearchDocument<*>>> = SearchCorpus.searchGrouped(query, setOf(SearchScope.Config(scopeId))) { document ->
    (document.payload as? Node)?.let { index[it] }
}
