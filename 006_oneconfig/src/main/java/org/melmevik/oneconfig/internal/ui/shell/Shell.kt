/*
 * Builds the settings window as a fixed 1391×700 dp glass panel with a sidebar and a page area, or
 * as a compact centred search card when the shell layout is minimal. When the theme glow is on,
 * one layer behind the sidebar and page draws accent glows whose centres move with time, and the
 * sidebar and page then skip their own backgrounds. The glow drawing takes its centres from one
 * remembered GlowMotion, one GlowLayers per region and the panel's shadow geometry. Pages come
 * from a single NavHost, whose slide direction and animation follow the shell's transition state.
 * A white radial sprite and an error-function approximation are also defined here for other glow
 * code.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.roundToInt
import org.melmevik.compose.backend.PolyImageBitmap
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.components.ContentSlide
import org.melmevik.oneconfig.internal.ui.components.Header
import org.melmevik.oneconfig.internal.ui.components.GlobalSearchBar
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.ReducedMotion
import org.melmevik.oneconfig.internal.ui.components.Sidebar
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.drawLive
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.splitFrostedGlass
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.sidebarWidth
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.navigation.navigation
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.PreferencesGraph
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.glassOpacity
import org.melmevik.oneconfig.internal.ui.themes.surfaceOpacity
import org.melmevik.oneconfig.internal.ui.util.cachedDropShadow

private const val GLOW_RADIUS = 500f
private const val GLOW_EXTENT = 1400f
/**
 * Breakpoints mapping normalised radius to alpha, from 0.95 at the centre down to 0 at the edge;
 * the positions must rise strictly and end at 1, or glowAlphaAt's search and division break.
 */
private val glowProfile: Pair<FloatArray, FloatArray> = floatArrayOf(0f, 0.2f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 1f) to floatArrayOf(0.95f, 0.77f, 0.42f, 0.25f, 0.13f, 0.055f, 0.018f, 0f)

internal val glows = arrayOf(
    Glow(147f, -199f, 1f, 60f, 23f, 29f, 0.18f, 11f, 0.04f, 0f),
    Glow(893f, 736f, 1f, 80f, 31f, 19f, 0.18f, 13f, 0.07f, 2.1f),
    Glow(1330f, 110f, 0.55f, 110f, 17f, 26f, 0.3f, 9f, 0.11f, 4.2f),
)

private const val PARALLAX_EASE = 4f
private const val TAU = 6.283185307179586
/**
 * Side length in pixels of the square glow sprite.
 */
private const val GLOW_SPRITE = 512

// White RGBA sprite whose alpha follows the radial glow profile.
internal val glowSprite: PolyImageBitmap by lazy {
    // Pixel centres are measured from the sprite's middle, and the distance is divided by half so
    // the inscribed circle's edge maps to 1.
    val half = GLOW_SPRITE / 2f
    // Four bytes per pixel in R, G, B, A order, so 512 × 512 × 4 = 1,048,576 bytes.
    val px = ByteArray(GLOW_SPRITE * GLOW_SPRITE * 4)
    for (y in 0 until GLOW_SPRITE) {
        for (x in 0 until GLOW_SPRITE) {
            val o = (y * GLOW_SPRITE + x) * 4
            // The byte -1 has all bits set, so each colour channel is at full intensity.
            px[o] = -1
            px[o + 1] = -1
            px[o + 2] = -1
            // The centre pixel (256, 256) is about 0.0028 from the middle and gets 0.95 × 255 ≈
            // 242, while the corner pixel (0, 0) is about 1.41 out and gets 0; values above 127
            // wrap to negative bytes but keep the same unsigned bits.
            px[o + 3] = (glowAlphaAt(hypot(x + 0.5f - half, y + 0.5f - half) / half) * 255f).roundToInt().toByte()
        }
    }
    // Built by the lazy delegate on first access and reused after that.
    PolyImageBitmap(PolyBitmap(GLOW_SPRITE, GLOW_SPRITE, px))
}

// Piecewise-linear glow alpha at normalised radius t; zero at and beyond the edge.
private fun glowAlphaAt(t: Float): Float {
    val (pos, a) = glowProfile
    // This early return also guarantees the search below stops, because the last position, 1, is
    // then above t.
    if (t >= 1f) return 0f
    var i = 1
    // Finds the first breakpoint not below t; t = 0.45 stops at index 3 (position 0.5), and t =
    // 0.2 exactly stops at index 1.
    while (pos[i] < t) i++
    val t0 = pos[i - 1]; val t1 = pos[i]; val a0 = a[i - 1]; val a1 = a[i]
    // For t = 0.45 this is 0.42 + (0.25 − 0.42) × 0.05 / 0.1 = 0.335.
    return a0 + (a1 - a0) * (t - t0) / (t1 - t0)
}

// Abramowitz–Stegun polynomial approximation of the error function.
internal fun erf(x: Float): Float {
    // The polynomial is evaluated for |x| and the sign restored afterwards, because erf is odd.
    val z = abs(x)
    val t = 1f / (1f + 0.3275911f * z)
    // At x = 0, t is 1 and the coefficients sum to about 0.99999998, giving roughly 0; for large
    // |x| the exp term vanishes and the result tends to 1.
    val y = 1f - ((((1.0614054f * t - 1.4531521f) * t + 1.4214138f) * t - 0.28449672f) * t + 0.2548296f) * t * exp(-z * z)
    return if (x < 0f) -y else y
}

/**
 * Lays out the full shell or the minimal card; the backdrop is drawn behind the panel's content
 * and receives the panel's root position, so it can line up with what lies behind the window.
 */
@Composable
fun Shell(windowWidth: Float, windowHeight: Float, backdrop: DrawScope.(Offset) -> Unit = {}) {
    // The window's position in root coordinates, handed to the backdrop.
    var windowOffset by remember { mutableStateOf(Offset.Zero) }
    val theme = LocalTheme.current
    // Rebuilt only when the theme's shadow colour changes.
    val backgroundShadow = remember(theme.shadowColor) {
        Shadow(50.dp, theme.shadowColor, 4.dp, DpOffset(0.dp, 13.dp), 0.42f, BlendMode.SrcOver)
    }
    val shell = LocalShell.current
    // Everything remembered after this return is only kept while the full layout is shown, so the
    // glow motion and layers start fresh after returning from the minimal layout.
    if (shell.layout.minimal) {
        MinimalShell()
        return
    }
    // The appearance glow-opacity scales both glows' peaks.
    val glowAlpha = if (theme.glowEnabled) (shell.appearance.glowOpacity / 100f).coerceIn(0f, 1f) else 0f
    // Remembered so its motion state lives across recompositions.
    val glowMotion = remember { GlowMotion() }
    // These two colours feed both the glow layers and, with the glow off, the page's own
    // background.
    val sidebarColor = surfaceOpacity(theme, theme.sidebarBackground, shell.appearance.sidebarOpacity, 80f)
    val pageColor = surfaceOpacity(theme, theme.pageBackground, shell.appearance.pageOpacity, 88f)
    // Equal minimum and maximum pin the panel to 1391×700 dp as far as the parent's constraints
    // allow, and the root position is refreshed on every layout.
    val sized = Modifier
        .onGloballyPositioned { windowOffset = it.positionInRoot() }
        .sizeIn(1391.dp, 700.dp, 1391.dp, 700.dp)
    // The drop shadow is applied before the clip, so it is drawn outside the clipped shape rather
    // than cut off by it.
    val background = (
        if (theme.shadowEnabled) sized.cachedDropShadow(
            theme.backgroundShape,
            backgroundShadow,
            glowAlpha > 0f,
        ) else sized
        )
        .clip(theme.backgroundShape)
        .liquidGlass(theme.backgroundShape)
        .splitFrostedGlass(
            theme.backgroundShape,
            sidebarWidth,
            glassOpacity(shell.appearance.sidebarOpacity, 80f),
            glassOpacity(shell.appearance.pageOpacity, 88f),
        )
        .border(1.dp, theme.borderColor, theme.backgroundShape)
        .then(if (glowAlpha > 0f && !ReducedMotion.enabled) glowMotion.track else Modifier)
        .drawBehind { backdrop(windowOffset) }
    Box(
        modifier = background,
        contentAlignment = Alignment.TopStart,
    ) {
        // The glow layer is skipped entirely when the glow is off.
        if (glowAlpha > 0f) {
            // One layer object per region, remembered inside the glow branch so they are dropped
            // when the glow turns off.
            val sidebarGlow = remember { GlowLayers() }
            val pageGlow = remember { GlowLayers() }
            Box(
                Modifier
                    .matchParentSize()
                    .drawBehind {
                    val w = size.width.roundToInt()
                    // Clamped so the divider and the region bounds stay inside the box; a sidebar
                    // wider than the box gives the page region zero width.
                    val sw = sidebarWidth.roundToPx().coerceIn(0, w)
                    // Full-strength accent.
                    val accentColor = accent.copy(alpha = 1f)
                    // The blur is the shadow radius scaled by 1/√3.
                    val shadow = if (theme.shadowEnabled) {
                        // The rectangle is the panel offset by the shadow offset and grown by the
                        // spread on each side; at density 1 it runs from (−4, 9) to (width + 4,
                        // height + 17).
                        val spread = backgroundShadow.spread.toPx()
                        val dx = backgroundShadow.offset.x.toPx()
                        val dy = backgroundShadow.offset.y.toPx()
                        ShadowBake(
                            dx - spread,
                            dy - spread,
                            size.width + dx + spread,
                            size.height + dy + spread,
                            backgroundShadow.radius.toPx() * 0.57735f,
                            backgroundShadow.color.copy(alpha = backgroundShadow.color.alpha * backgroundShadow.alpha),
                        )
                    } else null
                    val border = theme.borderColor
                    // Reduced motion draws the glow at its rest position instead of animating it.
                    if (ReducedMotion.enabled) {
                        // A fixed time of zero makes every draw compute the same glow centres.
                        drawGlow(
                            glowMotion, sidebarGlow, border, sw, pageGlow, accentColor, glowAlpha, sidebarColor, shadow, w, pageColor, nanos = 0L,
                        )
                    } else {
                        // The clock is read at each draw call, so the centres follow the current
                        // time.
                        drawLive {
                            drawGlow(
                                glowMotion, sidebarGlow, border, sw, pageGlow, accentColor, glowAlpha, sidebarColor, shadow, w, pageColor, nanos = System.nanoTime(),
                            )
                        }
                    }
                },
                )
        }
        Row(
            modifier = Modifier.matchParentSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Without the glow layer, the sidebar and the page paint their own backgrounds.
            Sidebar(glowAlpha <= 0f)
            // Takes all width the sidebar leaves and paints the page colour only when no glow
            // layer lies beneath it.
            Box(Modifier
                .weight(1f)
                .then(if (glowAlpha > 0f) Modifier else Modifier.background(pageColor))) {
                // The 19 dp padding sits above the header and below the pages, and the same gap
                // separates the two.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(vertical = 19.dp),
                    verticalArrangement = Arrangement.spacedBy(19.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Header(Modifier.padding(horizontal = PageGutter))
                    // Takes the height left after the header.
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxSize()
                            // A dragged mod may paint outside the page box.
                            .then(if (shell.layout.modDragging) Modifier else Modifier.clipToBounds())
                            // Hidden until the initial route is resolved.
                            .alpha(if (shell.transitions.awaitingInitialRoute) 0f else 1f),
                    ) {
                        ShellPages()
                    }
                }
                // Composed after the column inside the page box, so it stacks above both the
                // header and the pages.
                CommandPaletteOverlay()
            }
        }
    }
}

/** The navigation host for the shell's pages. */
@Composable
private fun ShellPages() {
    val shell = LocalShell.current
    val transitions = shell.transitions
    val controller = LocalShellNavController.current
    // Starts at the mods graph; the transition lambdas are evaluated for each navigation, so
    // forward moves pass true and back moves pass false, and no animation runs when animates() is
    // false.
    NavHost(
        navController = controller,
        startDestination = ModsGraph,
        modifier = Modifier.fillMaxSize(),
        enterTransition = {
            if (transitions.animates()) ContentSlide.enter(!transitions.lastNavWasBack) else EnterTransition.None
        },
        exitTransition = {
            if (transitions.animates()) ContentSlide.exit(!transitions.lastNavWasBack) else ExitTransition.None
        },
        builder = { navigation() },
    )
}

private const val GLOW_BITMAP = 256

// Horizontal inset of the header.
val PageGutter = 25.dp

/**
 * Width of the minimal card; the results height is what the hidden page host is measured at.
 */
private val MinimalWidth = 760.dp
private val MinimalResultsHeight = 440.dp

/** The compact shell: no sidebar, one centred glass card with the search bar and quick actions. */
@Composable
private fun MinimalShell() {
    val theme = LocalTheme.current
    val shell = LocalShell.current
    val query = shell.search.query
    // Keeps the full shell's 1391×700 dp footprint and hangs the card 120 dp below its top centre.
    Box(Modifier.size(1391.dp, 700.dp), contentAlignment = Alignment.TopCenter) {
        // The first padding lies outside the clipped card and the final 12 dp padding lies inside
        // it.
        Column(
            modifier = Modifier
                .padding(top = 120.dp)
                .width(MinimalWidth)
                .clip(theme.backgroundShape)
                .liquidGlass(theme.backgroundShape)
                .background(surfaceOpacity(theme, theme.pageBackground, shell.appearance.pageOpacity, 88f))
                .border(1.dp, theme.borderColor, theme.backgroundShape)
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            GlobalSearchBar(
                translated("oneconfig.search.anything", "Search for anything"),
                { Icon(ICON_PATH, LocalTheme.current.textColor, Modifier.size(20.dp)) },
                Modifier.fillMaxWidth().height(48.dp),
                16.sp,
            )
            // The two actions sit at opposite ends of the row.
            Row(
                Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Switches the page host to the preferences graph through the shell's navigation.
                MinimalAction("cog", translated("oneconfig.minimal.settings", "Settings"), onClick = { shell.navigation.navigate(PreferencesGraph) })
                val keybind = OneConfigConfig.oneConfigKeybind
                MinimalAction(
                    icon = "hud",
                    label = translated("oneconfig.sidebar.edit_hud", "Edit HUD"),
                    keyHint = keybind.displayName().takeIf { keybind.isBound() },
                    onClick = { HudManager.openEditor() },
                )
            }
            // The page host is measured but takes no space and is never placed,
            // so it stays composed without being shown.
            Box(
                Modifier.layout { measurable, constraints ->
                    measurable.measure(Constraints.fixed(constraints.maxWidth, MinimalResultsHeight.roundToPx()))
                    // The width is the card's inner width, 760 − 2 × 12 = 736 dp, so the pages lay
                    // out at that width and 440 dp high while adding nothing to the column's
                    // height.
                    layout(0, 0) {}
                },
                contentAlignment = Alignment.TopStart,
            ) {
                ShellPages()
            }
        }
    }
}

/** One labelled action with an icon and an optional key hint; highlighted on hover. */
@Composable
private fun MinimalAction(icon: String, label: String, keyHint: String? = null, onClick: () -> Unit) {
    val theme = LocalTheme.current
    val interactionSource = rememberInteractionSource()
    // The same interaction source goes to the clickable below, so hovering anywhere on the row
    // switches the colour.
    val hovered by interactionSource.collectIsHoveredAsState()
    val color = if (hovered) theme.textColor else theme.textColorSecondary
    Row(
        Modifier
            .oneConfigClickable(label, onClick, interactionSource = interactionSource)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon and label share the hover colour, while the key badge always stays secondary.
        Icon(icon, color, Modifier.size(14.dp))
        Text(label, color = color, fontSize = 12.sp)
        // The badge is bordered with the theme's button shape and is only drawn when a hint is
        // given.
        if (keyHint != null) {
            Text(
                text = keyHint,
                modifier = Modifier
                    .border(1.dp, theme.borderColor, theme.buttonShape)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = theme.textColorSecondary,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * Brand icon shown at the start of the minimal search bar.
 */
private const val ICON_PATH = "/assets/oneconfig/brand/oneconfig-icon.svg"

// Draws the sidebar and page glows for the given time, with the divider between them.
private fun DrawScope.drawGlow(
    glowMotion: GlowMotion,
    sidebarGlow: GlowLayers,
    border: Color,
    sw: Int,
    pageGlow: GlowLayers,
    accent: Color,
    glowAlpha: Float,
    sidebarColor: Color,
    shadow: ShadowBake?,
    w: Int,
    pageColor: Color,
    nanos: Long,
) {
    // The centres are computed once per call for the given time and canvas size, and both regions
    // draw with the same centres.
    val centers = glowMotion.frame(nanos, size)
    with(sidebarGlow) {
        // The sidebar region spans x from 0 to sw and uses the sidebar colour.
        draw(0f, sw.toFloat(), accent, glowAlpha, sidebarColor, shadow, centers)
    }
    // The sidebar/page divider.
    drawLine(
        color = border, start = Offset(sw.toFloat(), 0f), end = Offset(sw.toFloat(), size.height), strokeWidth = 1f,
    )
    with(pageGlow) {
        // The page region spans x from sw to the full width and is drawn after the divider.
        draw(sw.toFloat(), w.toFloat(), accent, glowAlpha, pageColor, shadow, centers)
    }
}
