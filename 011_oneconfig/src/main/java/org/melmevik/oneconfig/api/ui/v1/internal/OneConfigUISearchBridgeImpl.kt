/*
 * Connects public SearchProvider objects to the internal search registry and exposes the internal
 * search corpus as public SearchDocument values. register wraps each provider in a
 * PublicSearchProviderAdapter, records it in the adapters map and hands the adapter to
 * SearchProviderRegistry. unregister looks the adapter up in that same map, so it only succeeds
 * for providers registered through this instance. Document queries read SearchCorpus.corpus
 * directly and convert each hit with toPublic.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import java.util.concurrent.ConcurrentHashMap
import org.melmevik.oneconfig.api.ui.v1.search.SearchDocument
import org.melmevik.oneconfig.api.ui.v1.search.SearchProvider
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchProviderRegistry
import org.melmevik.oneconfig.internal.ui.search.SearchProvider as InternalSearchProvider

internal class OneConfigUISearchBridgeImpl : OneConfigUISearchBridge {
    /* Maps each registered public SearchProvider to its internal adapter,
     * which is what lets unregister() find and remove the adapter later. */
    private val adapters = ConcurrentHashMap<SearchProvider, InternalSearchProvider>()

    override fun register(provider: SearchProvider) {
        // A repeat call for a provider already present as a map key logs at debug level and
        // returns before the registry is touched.
        if (adapters.containsKey(provider)) {
            SEARCH_LOGGER.debug("Ignoring SearchProvider {} that is already registered", provider.javaClass.name)
            return
        }
        val adapter = adapters.computeIfAbsent(provider) { PublicSearchProviderAdapter(it) }
        SearchProviderRegistry.registerSearchProvider(adapter)
    }

    override fun unregister(provider: SearchProvider): Boolean {
        // Returns false for a provider that was never registered here or was already removed;
        // otherwise the registry is told to drop the exact adapter that register created.
        val adapter = adapters.remove(provider) ?: return false
        SearchProviderRegistry.unregisterSearchProvider(adapter)
        return true
    }

    /**
     * The keys are copied when this is called, so later changes to the corpus do not show up in
     * the returned set.
     */
    override fun documentIds(): Set<String> =
        SearchCorpus.corpus.keys.toSet()

    /**
     * Returns null for an unknown id; a new public document is built from the internal one on
     * every call.
     */
    override fun document(id: String): SearchDocument? =
        SearchCorpus.corpus[id]?.toPublic()
}
