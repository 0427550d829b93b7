package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

/**
 * Each field becomes a route argument; category defaults to null, so callers may omit it.
 */
@Serializable
data class ModConfigRoute(
    val id: String,
    val category: String? = null
)
