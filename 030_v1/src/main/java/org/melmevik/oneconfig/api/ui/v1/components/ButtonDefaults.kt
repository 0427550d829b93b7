package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * Resolves the look of a [Button] from the theme and a [ControlStyle].
 */
@ExperimentalOneConfigUiApi
internal object ButtonDefaults {

  val style = ControlStyle.Secondary
  val size = ControlSize.Regular

  /** Gap between a button's icon and its label. */
  val contentSpacing: Dp = 8.dp

  /** Content color from [style]: the theme text/accent/error color, or white / `onError` for the filled-danger style. */
  @Composable
  fun contentColor(style: ControlStyle): Color {
    val theme = OneConfigTheme.current
    // The white test is the WCAG contrast ratio (1.0 + 0.05) / (L + 0.05) of white against
    // `error`. Reaching 3:1 needs a luminance of at most 0.30: L = 0.2 gives 4.2 and keeps white,
    // while L = 0.4 gives about 2.3 and switches to `onError`.
    return when (style) {
      ControlStyle.Primary -> theme.accentTextColor
      // Some themes use a pale `error` red for their danger control, so white on the fill would wash out.
      // Fall back to the theme's `onError` text when `error` cannot reach 3:1 contrast against white.
      ControlStyle.DangerFilled -> if (1.05f / (theme.error.luminance() + 0.05f) >= WHITE_MIN_CONTRAST) Color.White else theme.onError
      ControlStyle.Danger -> theme.error
      // The `when` is used as the return value, so it must cover every style, and a new
      // `ControlStyle` will not compile until it is given a color here.
      ControlStyle.Secondary, ControlStyle.Ghost, ControlStyle.Tinted, ControlStyle.Glass, ControlStyle.Footer -> theme.textColor
    }
  }

  /** The theme's button shape. */
  val shape: Shape
    /**
     * This reads the theme during composition and ignores the style, so Footer buttons must use
     * `shape(style)` to get their square corners.
     */
    @Composable get() = OneConfigTheme.current.buttonShape

  /**
   * The corner shape for [style]: [ControlStyle.Footer] uses a square shape; every other style uses the theme's button
   * shape.
   */
  @Composable
  fun shape(style: ControlStyle): Shape =
    if (style == ControlStyle.Footer) RectangleShape else OneConfigTheme.current.buttonShape

  /** Horizontal padding: shared with the other controls through [ControlDefaults.metrics]. */
  fun horizontalPadding(size: ControlSize): Dp = ControlDefaults.metrics(size).horizontalPadding

  /** Label font size for [size]. */
  fun fontSize(size: ControlSize): TextUnit = when (size) {
    // Compact and Regular share one label size, so only the larger sizes grow the text.
    ControlSize.Compact, ControlSize.Regular -> 13.sp
    ControlSize.Large -> 14.sp
    ControlSize.ExtraLarge -> 16.sp
  }

  /** Leading-icon square: shared with the other controls through [ControlDefaults.metrics]. */
  fun iconSize(size: ControlSize): Dp = ControlDefaults.metrics(size).iconSize

  /** Glass tile fill alpha: 0.5 at rest, 0.65 on hover. */
  const val GLASS_FILL_ALPHA: Float = 0.5f
  const val GLASS_HOVER_FILL_ALPHA: Float = 0.65f

  /** Edge brush and width of a glass tile. */
  val glassBorderBrush: Brush = GlassEdgeBrush
  val glassBorderWidth: Dp = 1.5.dp

  /** Hover alpha of the filled styles. */
  const val FILLED_HOVER_ALPHA: Float = 0.75f

  /** Danger-style fill and border alphas, at rest and on hover. */
  const val DANGER_REST_ALPHA: Float = 0.12f
  /**
   * Each hover alpha is above its rest alpha, so hovering strengthens both the fill and the
   * border.
   */
  const val DANGER_HOVER_ALPHA: Float = 0.2f
  const val DANGER_BORDER_ALPHA: Float = 0.4f
  const val DANGER_BORDER_HOVER_ALPHA: Float = 0.6f

  /** Tinted-style fill alphas at rest and on hover, and its border alpha. */
  const val TINT_REST_ALPHA: Float = 0.16f
  const val TINT_HOVER_ALPHA: Float = 0.28f
  const val TINT_BORDER_ALPHA: Float = 0.55f

  /** The neumorphic "lift": a lightening overlay drawn behind the control. */
  val Lift: ControlIndication = ControlIndication(0.1f, 0.18f, OverlayTone.Lighten, OverlayLayer.Behind)

  /** Indication for [style]: the text-button indication, or [ControlDefaults.Bare] when there is none. */
  fun indication(style: ControlStyle): ControlIndication =
    org.melmevik.design.ui.components.buttonIndication(style.toKit(), false)?.toOld() ?: ControlDefaults.bare
}

/**
 * Minimum contrast ratio a white label needs before it reads as legible on the danger fill.
 */
private const val WHITE_MIN_CONTRAST = 3f

private const val GLASS_EDGE_ANGLE_DEG = 20.0
private const val GLASS_EDGE_STRONG_ALPHA = 0.5f
private const val GLASS_EDGE_WEAK_ALPHA = 0.15f
