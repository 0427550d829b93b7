/*
 * Registers the credits nested graph, entered at CreditsRoute, its only destination, which renders
 * CreditsScreen.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation

fun NavGraphBuilder.creditsGraph() {
    navigation<CreditsGraph>(startDestination = CreditsRoute) {
        composable<CreditsRoute>(content = CreditsScreen)
    }
}
