package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

/**
 * Each field becomes a route argument; category and submenu default to null, so callers may omit
 * them. [submenu] is the path of the submenu shown, its steps joined with "/".
 */
@Serializable
data class ModConfigRoute(
    val id: String,
    val category: String? = null,
    val submenu: String? = null,
) {
    /** Opens [subPage] of mod [id], under its other name. */
    constructor(id: String, subPage: String?) : this(id, null, subPage)

    /** The key the page's selected category is remembered under: one per mod and submenu. */
    val pageKey: String get() = if (submenu == null) id else "$id/$submenu"
}
