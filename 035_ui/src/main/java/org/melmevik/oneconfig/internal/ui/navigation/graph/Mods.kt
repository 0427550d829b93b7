/*
 * Composable destination bodies for the mods list and for the configuration screen of one mod.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import org.melmevik.oneconfig.internal.ui.screens.ModConfig
import org.melmevik.oneconfig.internal.ui.screens.Mods

val ModsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { Mods() }

/**
 * Decodes the typed ModConfigRoute from the entry's arguments and forwards its id and category to
 * ModConfig.
 */
val ModConfigScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val route = backStackEntry.toRoute<ModConfigRoute>()
    ModConfig(route.id, route.category)
}
