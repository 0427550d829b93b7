package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.search.SearchDocument
import org.melmevik.oneconfig.api.ui.v1.search.SearchProvider
import org.melmevik.oneconfig.api.ui.v1.search.SearchScope
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchMetadata as InternalSearchMetadata
import org.melmevik.oneconfig.internal.ui.search.SearchDocument as InternalSearchDocument
import org.melmevik.oneconfig.internal.ui.search.SearchProvider as InternalSearchProvider
import org.melmevik.oneconfig.internal.ui.search.SearchScope as InternalSearchScope

/**
 * A mod's [SearchProvider] as the search registry sees it: scopes go out as public ones, and each document that
 * comes back is the corpus's document of the same id (so the result opens what it stands for), or else the public
 * document itself as the payload.
 */
internal class PublicSearchProviderAdapter(val provider: SearchProvider) : InternalSearchProvider {
    override val priority: Int get() = provider.priority

    override val isAvailable: Boolean get() = provider.isAvailable

    override fun search(query: String, scopes: Set<InternalSearchScope>): List<InternalSearchDocument<*>> {
        val corpus = SearchCorpus.corpus
        return provider.search(query, scopes.mapTo(LinkedHashSet()) { it.toPublic() }).map { corpus[it.id] ?: it.toInternal() }
    }
}

private fun InternalSearchScope.toPublic(): SearchScope = when (this) {
    InternalSearchScope.Mods -> SearchScope.MODS
    InternalSearchScope.Options -> SearchScope.OPTIONS
    InternalSearchScope.Keybinds -> SearchScope.KEYBINDS
    InternalSearchScope.Huds -> SearchScope.HUDS
    is InternalSearchScope.Config -> SearchScope.config(id)
}

private fun SearchScope.toInternal(): InternalSearchScope? = when {
    this == SearchScope.MODS -> InternalSearchScope.Mods
    this == SearchScope.OPTIONS -> InternalSearchScope.Options
    this == SearchScope.KEYBINDS -> InternalSearchScope.Keybinds
    this == SearchScope.HUDS -> InternalSearchScope.Huds
    key.startsWith("config:") -> InternalSearchScope.Config(key.removePrefix("config:"))
    else -> null
}

private fun SearchDocument.toInternal(): InternalSearchDocument<SearchDocument> = InternalSearchDocument(
    id,
    scopes.mapNotNullTo(LinkedHashSet()) { it.toInternal() },
    with(metadata) { InternalSearchMetadata(title, id, description, section, category, subcategory, tags, modTitle, modDescription, path) },
    this,
)
