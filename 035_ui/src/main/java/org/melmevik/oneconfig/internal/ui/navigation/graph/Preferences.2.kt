/*
 * Registers the preferences section as a nested graph with one destination, PreferencesRoute,
 * which is also its start.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation

internal fun NavGraphBuilder.preferencesGraph() {
    navigation<PreferencesGraph>(startDestination = PreferencesRoute) {
        composable<PreferencesRoute>(content = PreferencesScreen)
    }
}
