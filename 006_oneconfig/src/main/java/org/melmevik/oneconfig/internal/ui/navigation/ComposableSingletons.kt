/*
 * Holds one fixed composable lambda per built-in screen, plus the body used for each routed
 * navigation destination. That body reads the PageRoute from the back stack entry and looks its id
 * up in OneConfigPages. A hit renders the page's content through PageArguments.Deliver with the
 * same id. A miss logs a warning and asks the shell's navigation to discard the route in favour of
 * ModsGraph.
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
import org.melmevik.oneconfig.internal.ui.shell.localShell

private val LOGGER = LogManager.getLogger("OneConfig/UI")

// ==================== routed pages ====================

@Suppress("FunctionName")
internal object ComposableSingletons {
    // Each lambda is created once when the object initializes, so callers get the same instance on
    // every recomposition.
    internal val modsPage = @Composable { Mods() }
    internal val profilesPage = @Composable { Profiles() }
    internal val keybindsPage = @Composable { Keybinds() }
    internal val hotwirePage = @Composable { Hotwire() }
    internal val themesPage = @Composable { Themes() }
    internal val preferencesPage = @Composable { Preferences() }
    internal val changelogPage = @Composable { Changelog() }
    internal val creditsPage = @Composable { Credits() }

    // Routed pages are resolved through the page registry; an id that is not registered
    // falls back to the mods page.

    internal val navigationContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        val pageId = backStackEntry.toRoute<PageRoute>().pageId
        val page = OneConfigPages.byId(pageId)
        if (page != null) {
            PageArguments.Deliver(pageId) { page.Content() }
        } else {
            // The shell is read here during composition, because a CompositionLocal cannot be read
            // inside the LaunchedEffect coroutine below.
            val shell = localShell.current
            // Keyed on pageId, so the warning and redirect run once per missing id rather than on
            // every recomposition.
            LaunchedEffect(pageId) {
                LOGGER.warn("OneConfig page {} is not registered, opening the mods page instead", pageId)
                shell.navigation.discard(PageRoute(pageId), ModsGraph)
            }
        }
    }
}
