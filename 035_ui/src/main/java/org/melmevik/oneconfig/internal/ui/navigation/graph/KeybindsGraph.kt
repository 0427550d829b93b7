/*
 * Serializable singleton whose type identifies the keybinds nested navigation graph.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

@Serializable
data object KeybindsGraph
