package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchScope

/**
 * HUD library search through the shared [SearchCorpus] infrastructure. Results are grouped by
 * the HUD's config id, limited to the given providers, and empty groups are dropped.
 */
private fun searchHudResults(providers: List<Hud>, query: String): List<Pair<String, List<Hud>>> {
    // Hash set keeps each membership check below constant time instead of scanning the list.
    val knownProviders = providers.toHashSet()
    // Hits outside the given providers are dropped per group, then emptied groups are removed.
    return SearchCorpus.searchGrouped(query, setOf(SearchScope.Huds)) { (it.payload as? Hud)?.configId }
        .map { (modId, documents) ->
            modId to documents.mapNotNull { document ->
                (document.payload as? Hud)?.takeIf { it in knownProviders }
            }
        }
        .filter { it.second.isNotEmpty() }
}
