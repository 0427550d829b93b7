package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.apache.logging.log4j.LogManager

private val LOGGER = LogManager.getLogger("OneConfig/UI")

/**
 * A static local: replacing the controller recomposes everything below the provider, not only the
 * readers.
 */
internal val LocalShell = staticCompositionLocalOf { ShellController.shared }

/**
 * There is no fallback controller, so reading this outside a provider throws.
 */
internal val LocalShellNavController = staticCompositionLocalOf<NavHostController> { error("No NavHostController provided") }

/**
 * The search query of the current page, read from [LocalShell]'s search state.
 *
 * The page is identified by the id of the current [NavBackStackEntry], taken from
 * [LocalLifecycleOwner]; when the lifecycle owner isn't a back-stack entry, the query for a
 * null id is returned.
 */
@Composable
fun pageSearchQuery(): String {
    val backStack = LocalLifecycleOwner.current as? NavBackStackEntry
    return LocalShell.current.search.queryFor(backStack?.id)
}

/**
 * Like [pageSearchQuery], but returns null when [LocalLifecycleOwner] isn't a
 * [NavBackStackEntry] (e.g. the surface is composed outside the NavHost content).
 */
@Composable
fun pageSearchQueryOrNull(): String? {
    val backStack = LocalLifecycleOwner.current as? NavBackStackEntry ?: return null
    return LocalShell.current.search.queryFor(backStack.id)
}
