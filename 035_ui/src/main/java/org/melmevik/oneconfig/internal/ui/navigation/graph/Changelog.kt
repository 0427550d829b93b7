/*
 * Builds the nested changelog graph that holds the changelog screen and a per-entry destination.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import org.melmevik.oneconfig.internal.ui.screens.Changelog

fun NavGraphBuilder.changeLogGraph() {
    // Navigating to ChangeLogGraph opens ChangeLogRoute first.
    navigation<ChangeLogGraph>(startDestination = ChangeLogRoute) {
        composable<ChangeLogRoute> { Changelog() }
        composable<ChangeLogEntryRoute> { }
    }
}
