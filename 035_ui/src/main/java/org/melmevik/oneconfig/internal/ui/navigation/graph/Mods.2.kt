/*
 * Adds the mods section as a nested graph whose first screen lists mods and whose second
 * configures one mod.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import androidx.navigation.toRoute
import org.melmevik.oneconfig.internal.ui.screens.ModConfig
import org.melmevik.oneconfig.internal.ui.screens.Mods

internal fun NavGraphBuilder.modsGraph() {
    navigation<ModsGraph>(startDestination = ModsRoute) {
        composable<ModsRoute> {
            Mods()
        }

        composable<ModConfigRoute> { entry ->
            val route = entry.toRoute<ModConfigRoute>()
            // toRoute decodes the entry's arguments back into a ModConfigRoute, which supplies the
            // id, category and submenu.
            ModConfig(route.id, route.category, route.submenu)
        }
    }
}
