/*
 * Keeps each screen's content in a composable lambda that is created once on a single object, so
 * navigation code passes the same instance every time. Eight of them only call one screen.
 * lambda184898778 is the body of a page destination. It decodes a PageRoute from the back stack
 * entry and looks its id up in OneConfigPages. If a page is found, it shows that page's content
 * inside PageArguments.Deliver; otherwise it logs a warning and has the shell's navigation discard
 * the route in favour of ModsGraph.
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
import org.melmevik.oneconfig.internal.ui.screens.Hotwire
import org.melmevik.oneconfig.internal.ui.screens.Keybinds
import org.melmevik.oneconfig.internal.ui.screens.Mods
import org.melmevik.oneconfig.internal.ui.screens.Preferences
import org.melmevik.oneconfig.internal.ui.screens.Profiles
import org.melmevik.oneconfig.internal.ui.screens.Themes
import org.melmevik.oneconfig.internal.ui.shell.LocalShell

private val LOGGER = LogManager.getLogger("OneConfig/UI")

@Suppress("ktlint")
internal object ComposableSingletons {
  internal val lambda1884856090: @Composable () -> Unit = {
    Profiles()
  }

  internal val lambda615925861: @Composable () -> Unit = {
    Keybinds()
  }

  internal val lambda90670745: @Composable () -> Unit = {
    Mods()
  }

  internal val lambda470077321: @Composable () -> Unit = {
    Hotwire()
  }

  internal val lambda1322522467: @Composable () -> Unit = {
    Themes()
  }

  internal val lambda471662878: @Composable () -> Unit = {
    Preferences()
  }

  internal val lambda2029119073: @Composable () -> Unit = {
    Changelog()
  }

  internal val lambda234933728: @Composable () -> Unit = {
    Credits()
  }

  // The AnimatedContentScope receiver matches the content parameter of a Navigation Compose
  // destination, and toRoute decodes the entry's arguments into PageRoute.
  val lambda184898778: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { navBackStackEntry ->
    val route = navBackStackEntry.toRoute<PageRoute>()
    val page = OneConfigPages.byId(route.pageId)
    when {
        page != null -> {
            PageArguments.Deliver(route.pageId) {
                page.Content()
            }
        }
        else -> {
            // Unknown page: replace this destination with the mods page
            val shell = LocalShell.current
            // Keyed on the page id, this effect runs once while the entry stays composed rather
            // than on every recomposition, so the warning and the discard are not repeated.
            LaunchedEffect(route.pageId) {
                LOGGER.warn("OneConfig page {} is not registered, opening the mods page instead", route.pageId)
                shell.navigation.discard(PageRoute(route.pageId), ModsGraph)
            }
        }
    }
  }
}
