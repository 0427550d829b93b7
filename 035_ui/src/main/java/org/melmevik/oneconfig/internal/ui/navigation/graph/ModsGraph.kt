/*
 * Serializable singleton whose type identifies a mods nested navigation graph.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

@Serializable
data object ModsGraph
