/*
 * Serializable singleton whose type identifies the credits nested navigation graph.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

@Serializable
data object CreditsGraph
