package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.backdropBlur
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

val ISLAND_WIDTH = 620.dp

private val ISLAND_EXPANDED_WIDTH = 740.dp

/** Gap from the top of the screen. */
val ISLAND_TOP = 20.dp

private val ISLAND_PADDING = 6.dp
internal val ISLAND_CONTROL = 28.dp
private val ISLAND_ROW = 32.dp

private val ISLAND_LABEL = TextStyle(fontSize = 12.sp)

private val ISLAND_LABEL_GAP = 6.dp

private val LAUNCHER_CONTROL = 40.dp

private val ISLAND_LEADING_WIDTH = 172.dp

private val ISLAND_PILL_RADIUS = 26.dp

private val ISLAND_PANEL_RADIUS = 20.dp

private val ISLAND_GLASS_ALPHA = 0.66f

private val BRAND_BLUE_SOFT = Color(0xFF5187F1)

/**
 * ARGB with alpha 0x99, about 60% opaque, so the launcher stays see-through.
 */
private val LAUNCHER_GLASS = Color(0x9911171C)

private val LAUNCHER_SHADOW = Color(0x2E000000)

private val LAUNCHER_DIM = Color(0x1F000000)

/** Brand icon used when the theme sets no override. */
private const val DEFAULT_BRAND_ICON = "/assets/oneconfig/brand/oneconfig-icon.svg"

private val ISLAND_LIBRARY_HEIGHT = 330.dp

const val CHROME_LAUNCHER = "launcher"

private val ISLAND_PANEL_TOP_INSET = 84.dp

/**
 * Animation lengths are in milliseconds.
 */
const val LAUNCHER_FADE_MS = 220

const val LAUNCHER_INTRO_MS = 560

private val LAUNCHER_MARK_WIDTH = 68.dp

private val LAUNCHER_BUTTON_WIDTH = 176.dp

private val LAUNCHER_BUTTON_GAP = 6.dp

private val LAUNCHER_RADIUS = 10.dp

internal val LAUNCHER_GAP = 20.dp

private val LAUNCHER_RISE = 16.dp

private val LAUNCHER_SLIDE = 8.dp

private val LAUNCHER_DIM_WIDTH = 620.dp

private val LAUNCHER_DIM_HEIGHT = 420.dp

/**
 * The launcher scales from 94% of its size up to full size.
 */
private const val LAUNCHER_START_SCALE = 0.94f

private val LAUNCHER_RIM_HOVER = Color(0x8CFFFFFF)

const val ISLAND_COLLAPSE_MS = 280

private const val ISLAND_BAR_ID = "bar"

private const val ISLAND_PILL_ID = "pill"

private const val ISLAND_CATCHER_ID = "catcher"

/** Asset path of the brand icon, honouring the theme's override. */
internal fun brandIconPath(): String = OneConfigTheme.brandIconOverride ?: DEFAULT_BRAND_ICON


/**
 * Glass surface for the island: an optional drop shadow, a blurred backdrop,
 * the theme's page background (translucent unless the theme is Minecraft style)
 * and a 1dp border, all clipped to [shape].
 */
@Composable
fun Modifier.islandGlass(shape: Shape): Modifier {
    // Order matters: the shadow is drawn first, behind the surface, and the border last, so it
    // stays visible on top of the blur and fill.
    val theme = LocalTheme.current
    // Minecraft-style themes keep the page background fully opaque. Other themes draw it at 66%
    // alpha, so about a third of the blurred backdrop shows through.
    val glass = if (theme.isMinecraftStyle()) theme.pageBackground
    else theme.pageBackground.copy(alpha = ISLAND_GLASS_ALPHA)
    // Drop shadow only when the theme enables shadows.
    return this
        .then(
            if (theme.shadowEnabled) Modifier.shadow(
                16.dp,
                shape,
                clip = false,
                spotColor = theme.shadowColor,
                ambientColor = theme.shadowColor,
            ) else Modifier,
        )
        .backdropBlur(shape)
        .background(glass, shape)
        .border(1.dp, theme.borderColor, shape)
}
