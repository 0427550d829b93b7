package org.melmevik.oneconfig.api.ui.v1.search

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** One searchable entry: its [id], the [scopes] it is found in and what is shown and matched ([metadata]). */
@ExperimentalOneConfigUiApi
public data class SearchDocument(
    public val id: String,
    public val scopes: Set<SearchScope> = emptySet(),
    public val metadata: SearchMetadata = SearchMetadata(),
)
