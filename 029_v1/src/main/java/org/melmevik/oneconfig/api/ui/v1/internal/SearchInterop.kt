/*
 * Builds search API values from plain arguments. Each function passes its arguments positionally
 * to one constructor, and @JvmStatic lets Java callers call them as static methods.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.search.SearchDocument
import org.melmevik.oneconfig.api.ui.v1.search.SearchMetadata
import org.melmevik.oneconfig.api.ui.v1.search.SearchScope

/**
 * Interop helpers for the search API, constructing [SearchScope], [SearchMetadata] and [SearchDocument] values.
 */
@ExperimentalOneConfigUiApi
@InternalOneConfigUiApi
object SearchInterop {
    /** Creates a [SearchScope] for [key]. */
    @JvmStatic
    fun scope(key: String): SearchScope = SearchScope(key)

    /**
     * Forwards all ten arguments to SearchMetadata in the same order. Every field except tags is a
     * nullable String, so reordering parameters here or in the constructor would silently swap
     * fields rather than fail to compile.
     */
    @JvmStatic
    fun metadata(
        title: String?,
        id: String?,
        description: String?,
        section: String?,
        category: String?,
        subcategory: String?,
        tags: List<String>,
        modTitle: String?,
        modDescription: String?,
        path: String?,
    ): SearchMetadata = SearchMetadata(
        title, id, description, section, category, subcategory, tags,
        modTitle, modDescription, path,
    )

    /**
     * Wraps id, scopes and metadata in a SearchDocument with no checks.
     */
    @JvmStatic
    fun document(
        id: String,
        scopes: Set<SearchScope>,
        metadata: SearchMetadata,
    ): SearchDocument = SearchDocument(id, scopes, metadata)
}
