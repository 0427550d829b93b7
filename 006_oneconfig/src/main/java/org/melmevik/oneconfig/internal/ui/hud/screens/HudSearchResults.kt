package org.melmevik.oneconfig.internal.ui.hud.screens

import kotlin.Pair
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchScope

/** Groups a HUD-scoped search into one result group per mod, resolving each hit to its library entry. */
internal fun hudSearchResults(providers: List<Hud>, query: String): List<Pair<String, List<HudLibraryEntry>>> {
    // Hashed once so each hit's membership check is constant time.
    val known = providers.toHashSet()
    // Single entries whose hud isn't among the providers are dropped, other entry kinds stay, and
    // mods left with no entries are removed.
    return SearchCorpus.searchGrouped(query, setOf(SearchScope.Huds)) { document -> libraryEntryOf(document.payload)?.getConfigId() }
        .map { (modId, docs) ->
            modId to docs.mapNotNull { document ->
                libraryEntryOf(document.payload)?.takeIf { entry -> entry !is HudLibraryEntry.Single || entry.hud in known }
            }
        }
        .filter { (_, entries) -> entries.isNotEmpty() }
}
