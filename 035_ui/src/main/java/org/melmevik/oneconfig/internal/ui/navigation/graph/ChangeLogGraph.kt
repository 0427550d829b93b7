/*
 * Serializable object naming the nested changelog graph as a destination.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

@Serializable
data object ChangeLogGraph
