package org.melmevik.oneconfig.internal.ui.navigation

import kotlinx.serialization.Serializable

/**
 * A serializable route that carries only the id of the page to navigate to.
 */
@Serializable
internal data class PageRoute(val pageId: String)
