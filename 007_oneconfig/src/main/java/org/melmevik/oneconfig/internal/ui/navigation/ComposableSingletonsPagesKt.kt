/*
 * Holds the composable bodies for the built-in screens, plus one destination that renders any
 * registered page by its id from the navigation back stack. Each page field is a plain wrapper
 * that calls its screen. pageDestination decodes a PageRoute from the back-stack entry and looks
 * its id up in OneConfigPages. A registered page is rendered inside PageArguments.Deliver. An
 * unknown id is logged, and the route is discarded in favour of ModsGraph.
 */
package org.melmevik.oneconfig.internal.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import org.apache.logging.log4j.LogManager
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPages
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.screens.Changelog
import org.melmevik.oneconfig.internal.ui.screens.Credits
import org.melmevik.oneconfig.internal.ui.screens.Keybinds
import org.melmevik.oneconfig.internal.ui.screens.Mods
import org.melmevik.oneconfig.internal.ui.screens.Preferences
import org.melmevik.oneconfig.internal.ui.screens.Profiles
import org.melmevik.oneconfig.internal.ui.screens.Themes
import org.melmevik.oneconfig.internal.ui.shell.LocalShell

private val LOGGER = LogManager.getLogger("OneConfig/UI")

internal object ComposableSingletonsPagesKt {
    // Each field holds one lambda instance, created when the object is initialised.
    @JvmField val modsPage: @Composable () -> Unit = {
        Mods()
    }

    @JvmField val profilesPage: @Composable () -> Unit = {
        Profiles()
    }

    @JvmField val keybindsPage: @Composable () -> Unit = {
        Keybinds()
    }

    @JvmField val themesPage: @Composable () -> Unit = {
        Themes()
    }

    @JvmField val preferencesPage: @Composable () -> Unit = {
        Preferences()
    }

    @JvmField val changelogPage: @Composable () -> Unit = {
        Changelog()
    }

    @JvmField val creditsPage: @Composable () -> Unit = {
        Credits()
    }

    /**
     * Catch-all destination for any [PageRoute]. Looks up the page by id; if it's not
     * registered, logs and discards the route in favour of the mods page.
     */
    @JvmField val pageDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val route = entry.toRoute<PageRoute>()
        val page = OneConfigPages.byId(route.pageId)
        if (page != null) {
            PageArguments.Deliver(route.pageId) { page.Content() }
        } else {
            // The shell is read here during composition because a composition local cannot be read
            // inside the LaunchedEffect coroutine.
            val shell = LocalShell.current
            // The effect is keyed on the page id, so the warning and the discard run once per
            // unknown id rather than on every recomposition.
            LaunchedEffect(route.pageId) {
                LOGGER.warn("OneConfig page {} is not registered, opening the mods page instead", route.pageId)
                shell.navigation.discard(PageRoute(route.pageId), ModsGraph)
            }
        }
    }
}
