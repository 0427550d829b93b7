package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

/**
 * The start route of the [ModsGraph].
 */
@Serializable
internal data object ModsRoute
