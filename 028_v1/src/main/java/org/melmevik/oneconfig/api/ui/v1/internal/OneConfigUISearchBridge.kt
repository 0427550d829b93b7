package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.search.SearchDocument
import org.melmevik.oneconfig.api.ui.v1.search.SearchProvider

/** View of UI search registration and document discovery. */
@ExperimentalOneConfigUiApi
interface OneConfigUISearchBridge {
    /** Registers an extra [provider] for config option discovery. */
    fun register(provider: SearchProvider)

    /** Unregisters [provider], returning whether it was registered. */
    fun unregister(provider: SearchProvider): Boolean

    /** The current document ids the search engine indexes. */
    fun documentIds(): Set<String>

    /** The indexed document for [id], or `null` when it is not indexed. */
    fun document(id: String): SearchDocument?
}
