package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.drawscope.DrawScope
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
import org.jetbrains.skia.ColorFilter
import org.jetbrains.skia.Paint
import org.jetbrains.skia.Rect
import org.jetbrains.skia.SamplingMode
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.components.Header
import org.melmevik.oneconfig.internal.ui.components.Sidebar
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsRoute
import org.melmevik.oneconfig.internal.ui.navigation.navigation
import org.melmevik.oneconfig.internal.ui.screens.SearchResultsScreen
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.withOpacityPercent
import org.melmevik.oneconfig.internal.ui.util.cachedDropShadow
import kotlin.math.ceil

/**
 * The glow is drawn at its image size divided by this value. For example, a 348-pixel-wide image
 * is drawn 1392 pixels wide.
 */
private const val GLOW_BAKE_SCALE = 0.25f
private const val GLOW_RADIUS = 500f
private const val GLOW_BLUR_SIGMA = 300f

/** Renders the shell which contains the sidebar and route body. */
@Composable
fun Shell(
    windowWidth: Float,
    windowHeight: Float,
    backdrop: DrawScope.(Offset) -> Unit = { _ -> },
) {
    // Position of the shell within the root, handed to the backdrop so it can align its drawing.
    var windowOffset by remember { mutableStateOf(Offset.Zero) }

    val theme = LocalTheme.current
    val shadowColor = theme.shadowColor

    // Recreated only when the theme's shadow colour changes, so the cached drop shadow is not
    // rebuilt on every recomposition.
    val backgroundShadow = remember(shadowColor) {
        Shadow(
            radius = 50.dp,
            color = shadowColor,
            spread = 4.dp,
            offset = DpOffset(0.dp, 13.dp),
            alpha = 0.42f,
            blendMode = BlendMode.SrcOver,
        )
    }

    // -- Glow (baked image, tinted with the accent colour) --
    val glowCache = remember { GlowCache() }
    val accentColor = accent
    // Rebuilt only when the accent changes, not on every draw.
    val glowPaint = remember(accentColor) {
        Paint().apply {
            // SRC_IN replaces the glow's colour with the accent while keeping the baked image's
            // alpha. Forcing the accent to full alpha means the glow's strength comes only from
            // the image.
            colorFilter = ColorFilter.makeBlend(
                accentColor.copy(alpha = 1f).toArgb(),
                org.jetbrains.skia.BlendMode.SRC_IN,
            )
        }
    }

    Row(
        modifier = Modifier
            .onGloballyPositioned { windowOffset = it.positionInRoot() }
            // Minimum and maximum are locked to the same bounds, so the shell keeps a fixed size.
            .sizeIn(
                minWidth = 1391.dp,
                minHeight = 700.dp,
                maxWidth = 1391.dp,
                maxHeight = 700.dp
            )
            .let {
                if (theme.shadowEnabled) it.cachedDropShadow(theme.backgroundShape, backgroundShadow)
                else it
            }
            .clip(theme.backgroundShape)
            .border(1.dp, theme.borderColor, theme.backgroundShape)
            .drawBehind {
                // The backdrop is drawn first so the glow is painted on top of it.
                backdrop(this, windowOffset)
                // Rounded up so the glow covers fractional pixels, for example a width of 1391.4
                // gives 1392.
                val w = ceil(size.width).toInt()
                val h = ceil(size.height).toInt()
                // Opacity is stored as a percentage, so 40 becomes 0.4 and anything above 100 is
                // capped at 1. When the cache returns null, no glow is drawn this frame.
                val glow = glowCache.imageFor(w, h, (ShellState.glowOpacity / 100f).coerceIn(0f, 1f))
                // The glow is baked at a reduced scale and stretched back up when drawn.
                if (glow != null) drawContext.canvas.nativeCanvas.drawImageRect(
                    glow,
                    Rect.makeWH(glow.width.toFloat(), glow.height.toFloat()),
                    Rect.makeWH(glow.width.toFloat() / GLOW_BAKE_SCALE, glow.height.toFloat() / GLOW_BAKE_SCALE),
                    SamplingMode.LINEAR,
                    glowPaint,
                    true,
                )
            },
    ) {
        // The sidebar takes its own width, and the content column below takes all of the remaining
        // width.
        Sidebar()

        Column(
            modifier = Modifier
                .weight(1f)
                .background(theme.pageBackground.withOpacityPercent(ShellState.pageOpacity)),
        ) {
            val entry by LocalNavController.current.currentBackStackEntryAsState()
            // A null back-stack entry counts as not being on a mods route.
            val isModsMenu = entry?.destination?.hasRoute<ModsRoute>() == true
            // The search results take over the content box when a non-blank query is entered and either
            // the global search is active or the current route is a mods route.
            val query = ShellState.searchQuery
            // A query made only of whitespace never shows the search results.
            val showGlobalSearch = query.isNotBlank() && (ShellState.globalSearchActive || isModsMenu)

            // One continuous column: the header sits directly above the content box, and the gap below
            // the header closes while the search results are shown.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 25.dp, vertical = 19.dp),
                verticalArrangement = Arrangement.spacedBy(if (showGlobalSearch) 0.dp else 19.dp),
            ) {
                Header()

                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        // Keep the page content inside the box bounds.
                        .clipToBounds()
                        // Hidden until the initial route has settled.
                        .alpha(if (ShellState.awaitingInitialRoute) 0f else 1f),
                ) {
                    if (showGlobalSearch) {
                        // While the search results are shown, the NavHost is not composed at all.
                        SearchResultsScreen(query)
                    } else {
                        // Converts the configured seconds to milliseconds, for example 0.25 gives
                        // 250. A duration of zero or less is raised to 1 ms.
                        fun pageMs(): Int = (OneConfigConfig.pageAnimationDuration * 1000f).toInt().coerceAtLeast(1)

                        // Decides whether a forward transition to the given target animates.
                        fun resolvePageAnimate(targetId: String): Boolean = when {
                            // The initial route never animates.
                            ShellState.awaitingInitialRoute -> false
                            // Past the opening phase, the user's animation preference is final.
                            ShellState.initialTransitionConsumed -> OneConfigConfig.showPageAnimations
                            // First transition after the settle: remember its target and follow the opening-page setting.
                            ShellState.openingTransitionTarget == null -> {
                                // Both the enter and exit lambdas of one transition call this with
                                // the same target id. The exit call therefore matches the branch
                                // below and agrees with the enter decision.
                                ShellState.openingTransitionTarget = targetId
                                ShellState.animateOpeningPage
                            }
                            // Repeat navigation to the recorded opening target keeps using the
                            // opening-page setting.
                            targetId == ShellState.openingTransitionTarget -> ShellState.animateOpeningPage
                            // Any other target ends the opening phase.
                            else -> {
                                // Once set, this flag makes every later forward transition follow
                                // the user's preference.
                                ShellState.initialTransitionConsumed = true
                                OneConfigConfig.showPageAnimations
                            }
                        }

                        NavHost(
                            navController = LocalNavController.current,
                            startDestination = ModsGraph,
                            modifier = Modifier.fillMaxSize(),
                            // Forward navigation slides in from the right and out to the left; popping
                            // reverses the direction.
                            enterTransition = {
                                if (resolvePageAnimate(targetState.id)) {
                                    // Enters from a fifth of the width to the right, for example
                                    // 200 px on a 1000 px page.
                                    slideInHorizontally(tween(pageMs())) { w -> w / 5 } + fadeIn(tween(pageMs()))
                                } else {
                                    EnterTransition.None
                                }
                            },
                            exitTransition = {
                                if (resolvePageAnimate(targetState.id)) {
                                    // The old page leaves toward the left by a fifth of its width,
                                    // matching the enter direction.
                                    slideOutHorizontally(tween(pageMs())) { w -> -w / 5 } + fadeOut(tween(pageMs()))
                                } else {
                                    ExitTransition.None
                                }
                            },
                            popEnterTransition = {
                                if (OneConfigConfig.showPageAnimations) {
                                    slideInHorizontally(tween(pageMs())) { w -> -w / 5 } + fadeIn(tween(pageMs()))
                                } else {
                                    EnterTransition.None
                                }
                            },
                            popExitTransition = {
                                if (OneConfigConfig.showPageAnimations) {
                                    slideOutHorizontally(tween(pageMs())) { w -> w / 5 } + fadeOut(tween(pageMs()))
                                } else {
                                    ExitTransition.None
                                }
                            },
                        ) {
                            navigation(this)
                        }
                    }
                }
            }
        }
    }
}
