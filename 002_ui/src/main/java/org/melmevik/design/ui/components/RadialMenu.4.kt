package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.ThemeStyle

public enum class RadialMenuRenderTier { Opaque, Glass, Capture }

public enum class RadialMenuTextQuality { Crisp, Snapped, Smooth }

public data class RadialMenuSounds(
  val open: UiSound? = null,
  val highlight: UiSound? = null,
  val select: UiSound? = null,
  val dismiss: UiSound? = null,
)

public val LocalRadialMenuSounds: ProvidableCompositionLocal<RadialMenuSounds> =
  staticCompositionLocalOf { RadialMenuSounds() }

public val LocalRadialMenuVisible: ProvidableCompositionLocal<Boolean> =
  staticCompositionLocalOf { true }

public val LocalRadialMenuRenderTier: ProvidableCompositionLocal<RadialMenuRenderTier> =
  staticCompositionLocalOf { RadialMenuRenderTier.Glass }

private const val OPAQUE_SURFACE_ALPHA: Float = 0.96f

@Composable
private fun RadialMenuSoundEffects(state: RadialMenuState, sounds: RadialMenuSounds) {
  LaunchedEffect(Unit) { sounds.open?.let { playUiSound(it) } }
  // A plain IntArray holds the previous index, so updating it never triggers recomposition. It
  // starts at -1, meaning nothing is highlighted.
  val lastHighlighted = remember { intArrayOf(-1) }
  LaunchedEffect(state.highlighted) {
    val now = state.highlighted
    // The sound plays only when entering a real slice that differs from the last one, and never
    // while the menu is closing.
    if (now >= 0 && now != lastHighlighted[0] && !state.closing) {
      sounds.highlight?.let { playUiSound(it) }
    }
    lastHighlighted[0] = now
  }
  LaunchedEffect(state.closing) {
    if (!state.closing) return@LaunchedEffect
    // A non-negative picked index means a slice was chosen, so select plays; otherwise dismiss
    // plays.
    val sound = if (state.picked >= 0) sounds.select else sounds.dismiss
    sound?.let { playUiSound(it) }
  }
}

/**
 * Number keys map to zero-based slots, with Zero as the tenth slot (9). Any other key gives null.
 */
private fun numberKey(key: Key): Int? = when (key) {
  Key.One, Key.NumPad1 -> 0
  Key.Two, Key.NumPad2 -> 1
  Key.Three, Key.NumPad3 -> 2
  Key.Four, Key.NumPad4 -> 3
  Key.Five, Key.NumPad5 -> 4
  Key.Six, Key.NumPad6 -> 5
  Key.Seven, Key.NumPad7 -> 6
  Key.Eight, Key.NumPad8 -> 7
  Key.Nine, Key.NumPad9 -> 8
  Key.Zero, Key.NumPad0 -> 9
  else -> null
}

private val SURFACE_ALPHA: Float = OPAQUE_SURFACE_ALPHA

private const val HUB_ALPHA: Float = 0.6f

private const val EMPTY_SURFACE_ALPHA: Float = 0.5f

private const val HINT_SCALE: Float = 0.7f

private fun wheelColors(
  theme: PolyThemeData,
  glass: Boolean,
  backdropAlphaOverride: Float?,
  hubAlphaOverride: Float?,
): WheelColors {
  val base = theme.popupBackground
  // An override always wins. Glass and Pixel keep the theme alpha. Any other surface is raised to
  // at least 0.96.
  val surface = when {
    backdropAlphaOverride != null -> base.copy(alpha = backdropAlphaOverride)
    glass -> base
    theme.style == ThemeStyle.Pixel -> base
    base.alpha >= SURFACE_ALPHA -> base
    else -> base.copy(alpha = SURFACE_ALPHA)
  }
  val hub = when {
    hubAlphaOverride != null -> base.copy(alpha = hubAlphaOverride)
    // With no override and no glass, the hub is at least 0.6 opaque.
    backdropAlphaOverride == null && !glass && surface.alpha < HUB_ALPHA -> surface.copy(alpha = HUB_ALPHA)
    else -> surface
  }
  return WheelColors(
    surface = surface,
    hub = hub,
    emptySlice = surface.copy(alpha = surface.alpha * EMPTY_SURFACE_ALPHA),
    backdropTint = null,
  )
}

// Square icons are sized to a whole multiple of this many device pixels.
private const val PIXEL_ICON_CELLS: Int = 8

private val ICON_SIZE: Dp = 28.dp

private const val PIXEL_ICON_ROUND_UP: Float = 0.5f

@Composable
private fun wheelText(
  theme: PolyThemeData,
  square: Boolean,
  ratio: Float,
): WheelText {
  // For square rendering, rounds the font size to whole pixels at the wheel's scale.
  fun TextStyle.snapped(density: Density): TextStyle {
    // Non-sp sizes such as em or unspecified are left unchanged.
    if (!square || !fontSize.isSp) return this
    val pxPerSp = with(density) { 1.sp.toPx() } * ratio
    // Rounding is half-up with a minimum of 1px. At 13sp with 1.5px per sp, 19.5px becomes 20px,
    // about 13.33sp.
    val px = (fontSize.value * pxPerSp).roundToInt().coerceAtLeast(1)
    return copy(fontSize = (px / pxPerSp).sp)
  }

  val type = theme.typography
  val density = LocalDensity.current
  val labelStyle = type.label.snapped(density)
  return WheelText(
    label = labelStyle,
    title = type.caption.snapped(density),
    eyebrow = type.eyebrow.snapped(density),
    hintTitle = type.body.copy(fontWeight = FontWeight.SemiBold).snapped(density),
    hintBody = type.caption.snapped(density),
    tiny = type.caption.copy(fontSize = type.caption.fontSize * HINT_SCALE).snapped(density),
  )
}

@Composable
private fun wheelIconSize(square: Boolean, ratio: Float): Dp {
  if (!square) return ICON_SIZE
  val pxPerDp = LocalDensity.current.density * ratio
  val targetPx = ICON_SIZE.value * pxPerDp
  val cellPx = targetPx / PIXEL_ICON_CELLS
  // Rounds to the nearest whole cell, with at least 1. At density 1.5 and ratio 1, 42px gives 5.25
  // cells, so 5 cells, 40px, about 26.67dp.
  val scale = (cellPx + PIXEL_ICON_ROUND_UP).toInt().coerceAtLeast(1)
  return (scale * PIXEL_ICON_CELLS / pxPerDp).dp
}

@Immutable
private data class WheelColors(
  val surface: Color,
  val hub: Color,
  val emptySlice: Color,
  val backdropTint: Color?,
)

@Stable
private data class WheelText(
  val label: TextStyle,
  val title: TextStyle,
  val eyebrow: TextStyle,
  val hintTitle: TextStyle,
  val hintBody: TextStyle,
  val tiny: TextStyle,
)
