/*
 * Gives Java callers static factories for search scopes, metadata and documents, each passing
 * every constructor argument explicitly.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.search.SearchDocument
import org.melmevik.oneconfig.api.ui.v1.search.SearchMetadata
import org.melmevik.oneconfig.api.ui.v1.search.SearchScope

/**
 * Stable Java entry points for Kotlin default parameters in search value types.
 */
@ExperimentalOneConfigUiApi
object SearchInterop {
    /**
     * Wraps the key unchanged in a SearchScope.
     */
    @JvmStatic
    fun scope(key: String): SearchScope = SearchScope(key)

    /**
     * Values go to SearchMetadata positionally in this same order, so reordering either list swaps
     * same-typed strings without a compile error.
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
        title,
        id,
        description,
        section,
        category,
        subcategory,
        tags,
        modTitle,
        modDescription,
        path,
    )

    /**
     * Passes scopes and metadata straight through; callers supply every value, as no defaults
     * apply.
     */
    @JvmStatic
    fun document(
        id: String,
        scopes: Set<SearchScope>,
        metadata: SearchMetadata,
    ): SearchDocument = SearchDocument(id, scopes, metadata)
}
