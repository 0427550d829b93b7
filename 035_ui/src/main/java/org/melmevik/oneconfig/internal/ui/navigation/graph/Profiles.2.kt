/*
 * Registers the profiles section as a nested graph holding one destination, ProfilesRoute, which
 * the graph also starts on.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation

internal fun NavGraphBuilder.profilesGraph() {
    navigation<ProfilesGraph>(startDestination = ProfilesRoute) {
        composable<ProfilesRoute>(content = ProfilesScreen)
    }
}
