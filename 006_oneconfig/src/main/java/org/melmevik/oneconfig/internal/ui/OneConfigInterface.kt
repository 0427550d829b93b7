package org.melmevik.oneconfig.internal.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.first
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import org.melmevik.oneconfig.internal.ui.shell.LocalShellNavController
import org.melmevik.oneconfig.internal.ui.shell.Shell
import org.melmevik.oneconfig.internal.ui.shell.ShellController
import org.melmevik.oneconfig.internal.ui.themes.ThemeWith

/** Closes the OneConfig screen that hosts the shell (the header's close button). */
val localCloseRequest = staticCompositionLocalOf<() -> Unit> { {} }

/**
 * OneConfig's main interface in a [width] x [height] px area: the [shell] with its pages, centred, in
 * the active theme at the player's UI scale. It opens at [initialRoute] (the mods page when null);
 * the page stays hidden until that route is shown. [onClose] closes the hosting screen.
 */
@Composable
internal fun OneConfigInterface(
    width: Int,
    height: Int,
    shell: ShellController = ShellController.shared,
    initialRoute: Any? = null,
    onClose: () -> Unit = {},
) {
    val controller = rememberNavController()
    DisposableEffect(shell, controller) {
        shell.navigation.attach(controller)
        shell.transitions.beginOpening()
        onDispose { shell.navigation.detach(controller) }
    }
    LaunchedEffect(shell, controller) {
        // The NavHost sets its graph during its first composition; navigate once it shows its start.
        snapshotFlow { controller.currentBackStackEntry }.first { it != null }
        if (initialRoute != null && initialRoute != ModsGraph) shell.navigation.navigate(initialRoute, animate = false)
        // the start page shown without a navigation is the one the search field edits
        else shell.search.bind(controller.currentBackStackEntry?.id, shell.search.query)
        shell.navigation.recordLastRoute(shell.navigation.currentRoute)
        shell.transitions.finishOpening()
    }
    CompositionLocalProvider(
        LocalShell provides shell,
        LocalShellNavController provides controller,
        localCloseRequest provides onClose,
    ) {
        ThemeWith(null, scaleToUi = true) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Shell(width.toFloat(), height.toFloat())
            }
        }
    }
}
