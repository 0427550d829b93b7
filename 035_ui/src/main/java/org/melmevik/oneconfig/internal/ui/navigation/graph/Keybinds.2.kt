/*
 * Registers the keybinds nested graph, whose single destination renders KeybindsScreen.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation

/**
 * Creates the keybinds nav graph.
 */
fun NavGraphBuilder.keybindsGraph() {
    // The positional argument is the start destination, so entering the graph lands on
    // KeybindsRoute.
    navigation<KeybindsGraph>(KeybindsRoute) {
        composable<KeybindsRoute>(content = KeybindsScreen)
    }
}
