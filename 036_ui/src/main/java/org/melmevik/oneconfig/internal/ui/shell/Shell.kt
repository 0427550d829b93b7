/*
 * Lays out the main window as a fixed-size row: a sidebar, then a column holding the header and
 * either search results or a NavHost of pages. Everything is painted over a caller-supplied
 * backdrop and two blurred accent circles. The row records its own root position so the backdrop
 * can line its drawing up with the window. Search state and the one-shot opening-animation flag
 * live in ShellState, and each page transition reads OneConfigConfig when it runs. The first
 * forward transition lambda that NavHost evaluates consumes the opening flag through
 * resolvePageAnimate, and every later one follows the live config.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.components.Header
import org.melmevik.oneconfig.internal.ui.components.Sidebar
import org.melmevik.oneconfig.internal.ui.navigation.navigation
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsRoute
import org.melmevik.oneconfig.internal.ui.screens.SearchResultsScreen
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Main shell of the OneConfig UI: sidebar on the left, header and the current page
 * (or search results) on the right, drawn over the given [backdrop].
 */
@Composable
fun Shell(windowWidth: Float, windowHeight: Float, backdrop: (DrawScope, Offset) -> Unit = { _, _ -> }) {
    // Starts at Offset.Zero and is replaced by the row's root position after each layout.
    // drawBehind reads it, so the backdrop gets the window's current placement rather than a stale
    // value.
    var windowOffset by remember { mutableStateOf(Offset.Zero) }
    val theme = LocalTheme.current

    // Minimum and maximum in sizeIn are equal, so the shell is always exactly 1391 by 700 dp,
    // whatever space its parent offers.
    Row(
        modifier = Modifier
            .onGloballyPositioned { windowOffset = it.positionInRoot() }
            // 1391x700
            .sizeIn(1391.dp, 700.dp, 1391.dp, 700.dp)
            .let { mod ->
                if (theme.shadowEnabled) {
                    // The shadow comes before clip in the chain, so it is drawn outside the
                    // background shape. If the clip came first, the shadow would be cut off at the
                    // shape's edge.
                    mod.dropShadow(
                        theme.backgroundShape,
                        Shadow(
                            radius = 50.dp,
                            brush = SolidColor(theme.shadowColor),
                            spread = 4.dp,
                            offset = DpOffset(0.dp, 13.dp),
                            alpha = 0.42f,
                            blendMode = BlendMode.SrcOver,
                        ),
                    )
                } else {
                    // With shadows disabled, the chain continues unchanged into the clip and
                    // border.
                    mod
                }
            }
            .clip(theme.backgroundShape)
            .border(1.dp, theme.borderColor, theme.backgroundShape)
            .drawBehind {
                // The backdrop is painted first, so the accent circles and all child content land
                // on top of it. Because it runs after clip, it is confined to the background
                // shape.
                backdrop(this, windowOffset)

                // Draw blurred accent-coloured background circles
                drawIntoCanvas { canvas ->
                    canvas.nativeCanvas.apply {
                        // Coordinates are raw native-canvas pixels, not dp. The centre is x 147
                        // (134 + 13), y -199 with radius 500, so the circle sits mostly above the
                        // top edge and only its blurred lower part shows.
                        drawCircle(
                            134f + 13f,
                            -199f,
                            500f,
                            org.jetbrains.skia.Paint().apply {
                                // A blur with sigma 300 on both axes spreads the circle into a
                                // soft glow. CLAMP governs how the filter samples beyond the drawn
                                // content.
                                imageFilter = org.jetbrains.skia.ImageFilter.makeBlur(
                                    300f,
                                    300f,
                                    org.jetbrains.skia.FilterTileMode.CLAMP,
                                )
                                // Setting color writes the accent's full ARGB, including its own
                                // alpha.
                                color = accent.toArgb()
                                // alphaf is assigned after color, so it overrides the accent's
                                // alpha with 0.25. Swapping the two lines would let the accent's
                                // alpha win instead.
                                alphaf = 0.25f
                            },
                        )
                        // The second glow uses the same radius, blur and alpha, centred at (893,
                        // 736) toward the lower part of the window.
                        drawCircle(
                            893f,
                            736f,
                            500f,
                            org.jetbrains.skia.Paint().apply {
                                imageFilter = org.jetbrains.skia.ImageFilter.makeBlur(
                                    300f,
                                    300f,
                                    org.jetbrains.skia.FilterTileMode.CLAMP,
                                )
                                color = accent.toArgb()
                                alphaf = 0.25f
                            },
                        )
                    }
                }
            },
    ) {
        // The sidebar keeps its natural width. The following column's weight(1f) takes whatever
        // width is left.
        Sidebar()

        Column(
            modifier = Modifier
                .weight(1f)
                .background(theme.pageBackground),
        ) {
            // Search results replace the page while a query is set and either global
            // search is active or the Mods menu is open.
            val navController = LocalNavController.current
            // Collecting the back stack as state recomposes this column whenever the destination
            // changes, so isModsMenu tracks navigation.
            val navBackstackEntry by navController.currentBackStackEntryAsState()
            // Before any entry exists, the null chain falls back to false, which counts as not in
            // the Mods menu.
            val isModsMenu = navBackstackEntry?.destination?.hasRoute<ModsRoute>() ?: false
            val query = ShellState.searchQuery
            // A blank or whitespace-only query never triggers results. For example, "  " with
            // global search active still shows the page, while "abc" on a non-Mods route shows
            // results only if global search is active.
            val isSearching = query.isNotBlank() &&
                (ShellState.globalSearchActive || isModsMenu)

            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 25.dp, vertical = 19.dp),
                verticalArrangement = Arrangement.spacedBy(if (isSearching) 0.dp else 19.dp),
            ) {
                Header()
                Box(modifier = Modifier.weight(1f).fillMaxSize()) {
                    if (isSearching) {
                        // While searching, the NavHost leaves composition entirely and only
                        // SearchResultsScreen is shown.
                        SearchResultsScreen(query)
                    } else {
                        NavHost(
                            navController = navController,
                            startDestination = ModsGraph,
                            modifier = Modifier.fillMaxSize(),
                            // Forward navigation: the very first transition follows
                            // ShellState.animateOpeningPage, later ones the live config.
                            enterTransition = {
                                if (resolvePageAnimate()) {
                                    // pageMs multiplies the configured duration by 1000 and floors
                                    // it at 1; for example, 0.3 gives 300 ms and 0 gives 1 ms. It
                                    // is read inside the lambda, so a config change applies from
                                    // the next navigation. The page enters from the right,
                                    // starting one fifth of its width away; with a width of 1000
                                    // px it starts at x 200.
                                    val d = pageMs()
                                    androidx.compose.animation.slideInHorizontally(
                                        animationSpec = androidx.compose.animation.core.tween(d),
                                        initialOffsetX = { it / 5 },
                                    ) + androidx.compose.animation.fadeIn(
                                        animationSpec = androidx.compose.animation.core.tween(d),
                                    )
                                } else androidx.compose.animation.EnterTransition.None
                            },
                            exitTransition = {
                                if (resolvePageAnimate()) {
                                    val d = pageMs()
                                    // Calls resolvePageAnimate again, so on the very first
                                    // navigation the exit may see the live config while the enter
                                    // used the opening flag, or the reverse. It slides left by a
                                    // fifth of its width.
                                    androidx.compose.animation.slideOutHorizontally(
                                        animationSpec = androidx.compose.animation.core.tween(d),
                                        targetOffsetX = { -it / 5 },
                                    ) + androidx.compose.animation.fadeOut(
                                        animationSpec = androidx.compose.animation.core.tween(d),
                                    )
                                } else androidx.compose.animation.ExitTransition.None
                            },
                            // Back navigation slides the other way and always follows the config.
                            popEnterTransition = {
                                if (OneConfigConfig.showPageAnimations) {
                                    // Back navigation reverses the slide directions. It reads the
                                    // config directly, so it never consumes the opening flag in
                                    // ShellState.
                                    val d = pageMs()
                                    androidx.compose.animation.slideInHorizontally(
                                        animationSpec = androidx.compose.animation.core.tween(d),
                                        initialOffsetX = { -it / 5 },
                                    ) + androidx.compose.animation.fadeIn(
                                        animationSpec = androidx.compose.animation.core.tween(d),
                                    )
                                } else androidx.compose.animation.EnterTransition.None
                            },
                            popExitTransition = {
                                if (OneConfigConfig.showPageAnimations) {
                                    val d = pageMs()
                                    androidx.compose.animation.slideOutHorizontally(
                                        animationSpec = androidx.compose.animation.core.tween(d),
                                        targetOffsetX = { it / 5 },
                                    ) + androidx.compose.animation.fadeOut(
                                        animationSpec = androidx.compose.animation.core.tween(d),
                                    )
                                } else androidx.compose.animation.ExitTransition.None
                            },
                        ) {
                            // Registers the app's destinations and nested graphs inside this
                            // NavHost; ModsGraph must be among them to serve as the start
                            // destination.
                            navigation()
                        }
                    }
                }
            }
        }
    }

}

/**
 * Resolve whether page animations should play on this nav call. The first call marks
 * `ShellState.initialTransitionConsumed` and returns `ShellState.animateOpeningPage`;
 * subsequent calls read the live config value.
 */
private fun resolvePageAnimate(): Boolean {
    // ShellState.initialTransitionConsumed is shared state, so only the first call across all
    // forward enter and exit lambdas takes this branch.
    return if (!ShellState.initialTransitionConsumed) {
        // The flag is set before returning, so any later call, even within the same navigation,
        // falls through to the config.
        ShellState.initialTransitionConsumed = true
        ShellState.animateOpeningPage
    } else {
        // After the first call, forward animations follow the live setting, just as pop
        // transitions do.
        OneConfigConfig.showPageAnimations
    }
}

/** Read the currently-configured page transition duration in ms, at least 1. */
private fun pageMs(): Int = OneConfigConfig.pageAnimationDuration.toFloat()
    .times(1000f)
    .toInt()
    .coerceAtLeast(1)
