package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

/**
 * Defines the top-level navigation graph for the Profiles category.
 */
@Serializable
data object ProfilesGraph
