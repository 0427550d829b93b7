package org.melmevik.oneconfig.api.ui.v1.page

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.shellBridge

/**
 * Reads the search query typed into the currently rendered page.
 *
 * Outside a OneConfig page this yields an empty query.
 */
@Deprecated(
    "Returns an empty query outside a OneConfig page. Use currentPageSearchQueryOrNull.",
    ReplaceWith("currentPageSearchQueryOrNull"),
)
@ExperimentalOneConfigUiApi
val currentPageSearchQuery: String
    /**
     * A blank query and rendering outside a page both come back as an empty string here, so
     * callers cannot tell them apart.
     */
    @Composable get() = shellBridge().pageSearchQuery()

/**
 * Returns the query only when the current render is inside a OneConfig page.
 *
 * This preserves the distinction between "no page" and "page with blank query"
 * for callers rendered outside a page.
 */
@ExperimentalOneConfigUiApi
val currentPageSearchQueryOrNull: String?
    @Composable get() = shellBridge().pageSearchQueryOrNull()
