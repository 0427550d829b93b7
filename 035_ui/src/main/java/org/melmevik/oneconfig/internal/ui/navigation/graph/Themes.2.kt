/*
 * Registers the themes section as a nested graph whose single start destination passes its back
 * stack entry to themesScreen.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation

internal fun NavGraphBuilder.themesGraph() {
    navigation<ThemesGraph>(startDestination = ThemesRoute) {
        composable<ThemesRoute> { themesScreen(it) }
    }
}
