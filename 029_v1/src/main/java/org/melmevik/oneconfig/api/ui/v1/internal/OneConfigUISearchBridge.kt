package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.search.SearchDocument
import org.melmevik.oneconfig.api.ui.v1.search.SearchProvider

/**
 * Access to the search registry.
 *
 * Implementations are discovered through [java.util.ServiceLoader].
 */
@ExperimentalOneConfigUiApi
@InternalOneConfigUiApi
interface OneConfigUISearchBridge {
    /** Registers a search provider. */
    fun register(provider: SearchProvider)

    /** Removes a registered provider, returning whether it was present. */
    fun unregister(provider: SearchProvider): Boolean

    /** Returns the ids of registered documents. */
    fun documentIds(): Set<String>

    /** Returns the registered document for [id], or null when there is none. */
    fun document(id: String): SearchDocument?
}
