package org.melmevik.oneconfig.api.ui.v1.search

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** What a [SearchDocument] shows and is matched on; every field may be absent. */
@ExperimentalOneConfigUiApi
public data class SearchMetadata(
    public val title: String? = null,
    public val id: String? = null,
    public val description: String? = null,
    public val section: String? = null,
    public val category: String? = null,
    public val subcategory: String? = null,
    public val tags: List<String> = emptyList(),
    public val modTitle: String? = null,
    public val modDescription: String? = null,
    public val path: String? = null,
)
