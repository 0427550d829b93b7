/*
 * Provides content for the mod list and for a single mod's config screen. The list takes no
 * arguments, while the config destination decodes its typed route from the back stack entry and
 * passes that route's fields to ModConfig.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import org.melmevik.oneconfig.internal.ui.screens.ModConfig
import org.melmevik.oneconfig.internal.ui.screens.Mods

val modsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    @Composable get() = {
        Mods()
    }

val modConfigScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    /**
     * toRoute rebuilds ModConfigRoute from the entry's arguments, so this lambda belongs only on
     * the ModConfigRoute destination; the three fields are passed by position and must follow
     * ModConfig's parameter order.
     */
    @Composable get() = { backStackEntry ->
        val route = backStackEntry.toRoute<ModConfigRoute>()
        ModConfig(
            route.id,
            route.category,
            route.submenu
        )
    }
