/*
 * Keeps search providers ordered by descending priority and hands out the first one that reports
 * itself available.
 */
package org.melmevik.oneconfig.internal.ui.search

import java.util.concurrent.CopyOnWriteArrayList

internal object SearchProviderRegistry {
    private val providers = CopyOnWriteArrayList<SearchProvider>()

    init {
        registerSearchProvider(DefaultSearchProvider)
    }

    fun registerSearchProvider(provider: SearchProvider) {
        // Registering the same provider again does nothing, so it is seeded only once.
        if (providers.contains(provider)) return
        providers += provider
        providers.sortByDescending { it.priority }
        SearchCorpus.seed(provider)
    }

    internal fun unregisterSearchProvider(provider: SearchProvider) {
        providers -= provider
    }

    /**
     * A provider whose isAvailable throws is treated as unavailable. DefaultSearchProvider is
     * returned when none qualifies, even after it was unregistered.
     */
    internal fun get(): SearchProvider = providers.firstOrNull { runCatching { it.isAvailable }.getOrNull() == true }
        ?: DefaultSearchProvider

    internal fun all(): List<SearchProvider> = providers.toList()
}
