package org.melmevik.design.ui.components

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
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.themes.resolvedStatus
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.PolyThemeData
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush
import kotlin.math.cos
import kotlin.math.sin

/** Theming, metrics, and sizing defaults for [PolyButton]. Not for direct use. */
@ExperimentalDesignUiApi
object ButtonDefaults {
    val style: ControlStyle = ControlStyle.Secondary
    val size: ControlSize = ControlSize.Regular
    val contentSpacing: Dp = 8.dp
    @JvmField val FILLED_HOVER_ALPHA = 0.75f

    /** The press/hover indication for [style], falling back to [ControlDefaults.Bare]. Not for direct use. */
    fun indication(style: ControlStyle): ControlIndication =
        buttonIndication(style, false) ?: ControlDefaults.Bare

    /** The button's outline shape. Not for direct use. */
    val shape: Shape
        /**
         * Read from the current theme on every access, so it only works during composition and
         * follows theme changes.
         */
        @Composable get() = PolyTheme.current.buttonShape

    /**
     * The outline shape for [style]. [ControlStyle.Footer] uses a [RectangleShape] instead of the
     * theme's button shape. Not for direct use.
     */
    @Composable
    fun shape(style: ControlStyle): Shape =
        if (style == ControlStyle.Footer) RectangleShape else PolyTheme.current.buttonShape

    /**
     * Padding and icon size come from the shared ControlDefaults metrics; only the font size is
     * fixed in this object.
     */
    fun horizontalPadding(size: ControlSize): Dp = ControlDefaults.metrics(size).horizontalPadding
    fun fontSize(size: ControlSize): TextUnit = when (size) {
        // Compact and Regular share one size. The when is exhaustive, so a new ControlSize fails
        // to compile until it gets a branch here.
        ControlSize.Compact, ControlSize.Regular -> 13.sp
        ControlSize.Large -> 14.sp
        ControlSize.ExtraLarge -> 16.sp
    }
    fun iconSize(size: ControlSize): Dp = ControlDefaults.metrics(size).iconSize

    // Colors

    /**
     * The label/icon color for [style]. [ControlStyle.Secondary]/[ControlStyle.Ghost]/[ControlStyle.Tinted]/
     * [ControlStyle.Glass]/[ControlStyle.Footer] use the theme text color; [ControlStyle.Primary] uses the accent
     * contrast color; [ControlStyle.Danger]/[ControlStyle.DangerFilled] use the status danger colour when present,
     * else the theme error colour — [ControlStyle.DangerFilled] pairing it with its on-solid color. Not for direct use.
     */
    @Composable
    fun contentColor(style: ControlStyle): Color = contentColor(PolyTheme.current, style)

    /** The explicit-theme form of [contentColor]. Not for direct use. */
    internal fun contentColor(theme: PolyThemeData, style: ControlStyle): Color =
        when (style) {
            ControlStyle.Primary -> theme.accentTextColor
            // Falls back to theme.error when no status is resolved or it has no danger entry.
            ControlStyle.Danger -> theme.resolvedStatus?.danger?.text ?: theme.error
            // DangerFilled pairs its solid fill with the status danger's on-solid colour first, else white when it
            // contrasts enough with the theme error colour, else the theme's onError.
            ControlStyle.DangerFilled -> {
                // A resolved status danger preset wins. Otherwise this is the contrast ratio of
                // white (luminance 1) against the error fill, (1 + 0.05) / (L + 0.05). An error
                // luminance of 0.2 gives 4.2, so white is used; 0.4 gives about 2.33, below 3, so
                // onError is used.
                val dangerPreset = theme.resolvedStatus?.danger
                if (dangerPreset != null) dangerPreset.onSolid
                // Contrast ratio of white text against the error fill.
                else if (1.05f / (theme.error.luminance() + 0.05f) >= WHITE_MIN_CONTRAST) Color.White else theme.onError
            }
            // The remaining styles use the theme's text color.
            ControlStyle.Secondary, ControlStyle.Ghost,
            ControlStyle.Tinted, ControlStyle.Glass,
            ControlStyle.Footer -> theme.textColor
        }

    // Borders

    @JvmField val DANGER_REST_ALPHA = 0.12f
    /**
     * Each hover alpha sits above its resting counterpart: danger fill 0.12 to 0.2, danger border
     * 0.4 to 0.6, tint fill 0.16 to 0.28.
     */
    @JvmField val DANGER_HOVER_ALPHA = 0.2f
    @JvmField val DANGER_BORDER_ALPHA = 0.4f
    @JvmField val DANGER_BORDER_HOVER_ALPHA = 0.6f
    @JvmField val TINT_REST_ALPHA = 0.16f
    @JvmField val TINT_HOVER_ALPHA = 0.28f
    @JvmField val TINT_BORDER_ALPHA = 0.55f

    // Glass

    /** The glass fill's resting alpha. */
    @JvmField val GLASS_FILL_ALPHA = 0.5f

    /** The glass fill's hover alpha. */
    @JvmField val GLASS_HOVER_FILL_ALPHA = 0.65f

    /** The 1.5dp glass outline width. */
    val glassBorderWidth: Dp = 1.5f.dp

    /** The glass outline brush, shared as a single instance. */
    val glassBorderBrush: Brush = GlassEdgeBrush

    /** The Glass lift: a lightening overlay drawn behind the content. */
    val Lift: ControlIndication = ControlIndication(
        0.1f,
        0.18f,
        OverlayTone.Lighten,
        OverlayLayer.Behind,
    )

}

/** Minimum foreground-vs-background contrast for plain `Color.White` text on a fill (WCAG large-text AA). */
private const val WHITE_MIN_CONTRAST = 3f

/** The glass rim brush's gradient angle in degrees. */
private const val GLASS_EDGE_ANGLE_DEG = 20.0

/** Resting alpha of the [GlassEdgeBrush] top (light) edge. */
private const val GLASS_EDGE_STRONG_ALPHA = 0.5f

/** Resting alpha of the [GlassEdgeBrush] bottom (dark) edge. */
private const val GLASS_EDGE_WEAK_ALPHA = 0.15f

/**
 * The shader is rebuilt from the current size, so the strong, weak, strong alpha band always spans
 * the whole box along the fixed angle.
 */
private object GlassEdgeBrush : ShaderBrush() {
    override fun createShader(size: Size): Shader {
        val rad = Math.toRadians(GLASS_EDGE_ANGLE_DEG)
        val ux = cos(rad).toFloat()
        val uy = sin(rad).toFloat()
        // Projects the box extent onto the direction. At 45° a 100×100 box gives about 141, so the
        // gradient ends at (100, 100).
        val halfLen = size.width * ux + size.height * uy
        return LinearGradientShader(
            from = Offset.Zero,
            to = Offset(ux * halfLen, uy * halfLen),
            colors = listOf(
                Color.White.copy(alpha = GLASS_EDGE_STRONG_ALPHA),
                Color.White.copy(alpha = GLASS_EDGE_WEAK_ALPHA),
                Color.White.copy(alpha = GLASS_EDGE_STRONG_ALPHA),
            ),
            colorStops = listOf(0f, 0.5f, 1f),
        )
    }
}
