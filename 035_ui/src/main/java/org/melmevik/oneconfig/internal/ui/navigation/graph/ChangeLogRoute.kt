/*
 * Serializable object for the changelog screen, the graph's start destination.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

@Serializable
data object ChangeLogRoute
