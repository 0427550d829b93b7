/*
 * Holds search providers in a copy-on-write list kept sorted by descending priority, and hands
 * callers the first available one, with DefaultSearchProvider as the fallback.
 */
package org.melmevik.oneconfig.internal.ui.search

import java.util.concurrent.CopyOnWriteArrayList

internal object SearchProviderRegistry {

    private val providers = CopyOnWriteArrayList<SearchProvider>()

    init {
        registerSearchProvider(DefaultSearchProvider)
    }

    fun registerSearchProvider(provider: SearchProvider) {
        // Registering the same provider again does nothing, so sorting and corpus seeding run once
        // per provider.
        if (providers.contains(provider)) return
        providers.add(provider)
        providers.sortByDescending { it.priority }
        SearchCorpus.seed(provider)
    }

    internal fun unregisterSearchProvider(provider: SearchProvider) {
        providers.remove(provider)
    }

    // First provider that reports itself available; a throwing check counts as unavailable.
    internal fun get(): SearchProvider =
        providers.firstOrNull { runCatching { it.isAvailable() }.getOrDefault(false) }
            ?: DefaultSearchProvider

    internal fun all(): List<SearchProvider> = providers.toList()
}
