package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import kotlinx.serialization.Serializable

/** The Hotwire pages' route key. */
@Serializable
data object HotwireGraph

/** The Hotwire page, the start destination of [HotwireGraph]. */
@Serializable
data object HotwireRoute

/** Hotwire's "Add mods" page. */
@Serializable
data object HotwireAddRoute

internal fun NavGraphBuilder.hotwireGraph() {
    // Entering HotwireGraph opens HotwireRoute, so that route must stay registered here.
    navigation<HotwireGraph>(startDestination = HotwireRoute) {
        composable<HotwireRoute> { hotwireScreen(it) }
        composable<HotwireAddRoute> { hotwireAddScreen(it) }
    }
}
