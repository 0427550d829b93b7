package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

/**
 * Defines the top-level navigation graph for the Themes category.
 */
@Serializable
data object ThemesGraph
