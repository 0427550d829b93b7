package org.melmevik.oneconfig.api.ui.v1.page

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/** The host-supplied search query. Outside a OneConfig page this is an empty string. */
@Deprecated(
    message = "Returns an empty query outside a OneConfig page. Use currentPageSearchQueryOrNull.",
    replaceWith = ReplaceWith("currentPageSearchQueryOrNull"),
)
/**
 * Can only be read during composition. An empty result here can't tell "no page" from "empty
 * query"; the OrNull variant keeps that difference.
 */
@ExperimentalOneConfigUiApi
val currentPageSearchQuery: String
    @Composable
    get() = componentsBridge().pageSearchQuery()

/** The host-supplied search query, or `null` when none is available. */
@ExperimentalOneConfigUiApi
val currentPageSearchQueryOrNull: String?
    @Composable
    get() = componentsBridge().pageSearchQueryOrNull()
