/*
 * Rounded container composables and the colour rules for badges. PolyCard and PolySurface each
 * take their fill and border from the current theme unless colours are passed in. Each then
 * applies clip, background, border and padding to a single Box. The badge helpers map a BadgeTone
 * to colours. They check the theme's resolved status palette first through badgeStatus, then fall
 * back to plain theme colours or a white-or-black contrast test.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.internal.themes.resolvedStatus
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.UiStatusColors
import org.melmevik.design.ui.theme.contrastAgainst
import org.melmevik.design.ui.theme.legibleOn

/**
 * Rounded box wrapping [content].
 *
 * When [solid] is true (default) the card fills with [backgroundColor] (theme default is
 * [PolyThemeData.heroPanelFill]) and a muted stroke — the solid used by the hero/list
 * panels. When false it renders the flat translucent "blocky" panels with a thin translucent
 * outline.
 *
 * Use [contentPadding] to control inset (default [PolyDesign.spacingCardPadding]); set it to
 * zero when child rows already add their own insets, matching the padding behaviour of
 * [PolySurface] where a zero-padding variant is required.
 */
@Composable
fun PolyCard(
  modifier: Modifier = Modifier,
  solid: Boolean = true,
  backgroundColor: Color? = null,
  borderColor: Color? = null,
  cornerRadius: Dp = PolyDesign.spacingPanelRadius,
  contentPadding: PaddingValues = PaddingValues(PolyDesign.spacingCardPadding),
  content: @Composable () -> Unit,
) {
  val theme = polyTheme()
  val shape = RoundedCornerShape(cornerRadius)
  // Explicit colours always win, so solid only matters when backgroundColor or borderColor is
  // null.
  val resolvedBg = backgroundColor ?: if (solid) theme.heroPanelFill else theme.subtleSurface
  // The translucent variant reuses the theme outline at 32% alpha rather than a separate colour.
  val resolvedBorder = borderColor ?: if (solid) theme.mutedText else theme.outline.copy(alpha = 0.32f)
  // Clip comes before background so the fill follows the rounded corners. Padding comes last so
  // content sits inside the 1dp border instead of under it.
  Box(
    modifier = modifier
      .clip(shape)
      .background(resolvedBg)
      .border(1.dp, resolvedBorder, shape)
      .padding(contentPadding),
  ) {
    content()
  }
}

/**
 * Outlined surface block filled with the theme card surface (or the subtle surface when
 * [subtle] is true), clipped to [shape].
 */
@Composable
fun PolySurface(
  modifier: Modifier = Modifier,
  subtle: Boolean = false,
  backgroundColor: Color? = null,
  borderColor: Color? = null,
  shape: Shape = RoundedCornerShape(PolyDesign.spacingPanelRadius),
  borderThickness: Dp = 1.dp,
  contentPadding: PaddingValues = PaddingValues(PolyDesign.spacingCardPadding),
  content: @Composable () -> Unit,
) {
  val theme = polyTheme()
  // Unlike PolyCard, subtle only changes the fill; the border is always the full theme outline
  // unless borderColor is given.
  val resolvedBg = backgroundColor ?: if (subtle) theme.subtleSurface else theme.cardSurface
  val resolvedBorder = borderColor ?: theme.outline
  Box(
    modifier = modifier
      .clip(shape)
      .background(resolvedBg)
      .border(borderThickness, resolvedBorder, shape)
      .padding(contentPadding),
  ) {
    content()
  }
}

/** Colour role of a badge. */
enum class BadgeTone { Neutral, Accent, Success, Warning, Danger }

/**
 * White ink is chosen when Color.White.contrastAgainst(fill) is at least this value.
 */
private val SOLID_WHITE_MIN_CONTRAST = 4.0f

/** The content color a solid-filled badge draws text/icons with. */
fun solidBadgeContent(theme: PolyThemeData, tone: BadgeTone, fill: Color): Color {
  val status = badgeStatus(theme, tone)
  // A status palette's onSolid colour takes precedence. solidInk runs only when badgeStatus is
  // null, which means Neutral or Accent, or a theme without a resolved status. For example, Danger
  // on such a theme gets white or black depending on the fill.
  return status?.onSolid ?: solidInk(fill)
}

private fun solidInk(fill: Color): Color {
  val whiteContrast = Color.White.contrastAgainst(fill)
  // White wins whenever it clears the minimum contrast; otherwise fall back to black.
  return if (whiteContrast >= SOLID_WHITE_MIN_CONTRAST) Color.White else Color.Black
}

/**
 * Gives the fill whose content colour solidBadgeContent resolves. Neutral uses the chip
 * background; the status tones use the raw theme colours.
 */
private fun solidBadgeFill(theme: PolyThemeData, tone: BadgeTone, accent: Color): Color = when (tone) {
  BadgeTone.Neutral -> theme.chipBackground
  BadgeTone.Accent -> accent
  BadgeTone.Success -> theme.success
  BadgeTone.Warning -> theme.warning
  BadgeTone.Danger -> theme.error
}

/** Status colors for [tone] from the theme's resolved status palette, or null when there are none. */
fun badgeStatus(theme: PolyThemeData, tone: BadgeTone): UiStatusColors? {
  // With no resolved status palette, every tone returns null and callers use their own fallbacks.
  val status = theme.resolvedStatus ?: return null
  return when (tone) {
    // Neutral and Accent never have status colours, even when a palette exists.
    BadgeTone.Neutral, BadgeTone.Accent -> null
    BadgeTone.Success -> status.success
    BadgeTone.Warning -> status.warning
    BadgeTone.Danger -> status.danger
  }
}

fun badgeToneColor(theme: PolyThemeData, tone: BadgeTone, accent: Color): Color {
  val status = badgeStatus(theme, tone)
  // A status palette's text colour wins; otherwise the tone's own colour is used.
  return status?.text ?: toneFillColor(theme, tone, accent)
}

private fun toneFillColor(theme: PolyThemeData, tone: BadgeTone, accent: Color): Color = when (tone) {
  BadgeTone.Neutral -> theme.mutedText
  // Accent text is adjusted to stay readable on the page surface, so it may differ from the accent
  // passed in.
  BadgeTone.Accent -> accent.legibleOn(theme.pageSurface)
  BadgeTone.Success -> theme.success
  BadgeTone.Warning -> theme.warning
  BadgeTone.Danger -> theme.error
}

/**
 * Dots take the unadjusted accent, because the legibleOn step for Accent text is skipped. Every
 * other tone matches toneFillColor.
 */
private fun dotToneColor(theme: PolyThemeData, tone: BadgeTone, accent: Color): Color =
  if (tone == BadgeTone.Accent) accent else toneFillColor(theme, tone, accent)
