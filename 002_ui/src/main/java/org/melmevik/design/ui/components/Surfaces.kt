/*
 * Builds themed surface modifiers from the current PolyTheme. Each surface kind maps to a default
 * shape and fill color. Popups always go through layeredPopupSurface, which adds shellTransition
 * before the shared surfaceLayers pipeline. Other kinds call surfaceLayers directly. That pipeline
 * stacks the layers in a fixed order: optional hover glow, panel shadow, glass or backdrop blur,
 * clip, fill, then border.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.InternalDesignUiApi
import org.melmevik.design.ui.internal.components.backdropBlur
import org.melmevik.design.ui.internal.components.hoverGlow
import org.melmevik.design.ui.internal.components.polyGlassSurface
import org.melmevik.design.ui.internal.components.shellTransition
import org.melmevik.design.ui.internal.themes.ProvideUIThemeVariant
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.ThemeStyle

private val PanelElevation = 16.dp

/**
 * Themed surface drawing primitive (shadow + fill + border).
 *
 * @param kind how the surface is painted (fill, default shape and border treatment)
 * @param shape override the default shape for this [kind]
 * @param selected use the accent border instead of the default border
 * @param hoverGlow apply a hover glow to the surface shape
 * @param border the border treatment
 * @param borderColor override the border stroke color
 * @param glass enable polyGlass translucent material when the theme uses [ThemeStyle.Glass]
 */
@ExperimentalDesignUiApi
@Composable
public fun Modifier.themedSurface(
    kind: SurfaceKind = SurfaceKind.Panel,
    shape: Shape? = null,
    selected: Boolean = false,
    hoverGlow: Boolean = false,
    border: CardBorder = CardBorder.Solid,
    borderColor: Color? = null,
    glass: Boolean = true,
): Modifier {
    return if (kind == SurfaceKind.Popup) {
        val theme = PolyTheme.current
        val resolvedShape = shape ?: theme.popupShape
        // Popups ignore hoverGlow, border and borderColor. Only a selected popup gets a border,
        // and it is always the 1dp accent brush.
        val base = layeredPopupSurface(resolvedShape, blur = true, glass = glass)
        if (selected) base.border(1.dp, theme.accentBrush, resolvedShape) else base
    } else {
        surfaceLayers(kind, shape, selected, hoverGlow, border, borderColor, glass = glass)
    }
}

/**
 * Glass is always requested here. Only the blur flag and the shape can be changed by the caller.
 */
@ExperimentalDesignUiApi
@Composable
public fun Modifier.popupSurface(
    shape: Shape? = null,
    blur: Boolean = true,
): Modifier = layeredPopupSurface(shape ?: PolyTheme.current.popupShape, blur = blur, glass = true)

/**
 * Builds the surface layers: optional hover glow and panel shadow, a glass or backdrop-blur
 * treatment, the clipped fill and the border (accent border when [selected]).
 */
@InternalDesignUiApi
@ExperimentalDesignUiApi
@Composable
public fun Modifier.surfaceLayers(
    kind: SurfaceKind,
    shape: Shape?,
    selected: Boolean,
    hoverGlow: Boolean = false,
    border: CardBorder = CardBorder.Solid,
    borderColor: Color? = null,
    blur: Boolean = true,
    glass: Boolean = true,
): Modifier {
    val theme = PolyTheme.current
    val resolvedShape = shape ?: theme.surfaceShape(kind)
    val fill = surfaceFill(theme, kind)
    // Only Panel and Popup can be frosted, so Card and Field surfaces never receive blur from
    // either treatment branch.
    val frosted = kind == SurfaceKind.Panel || kind == SurfaceKind.Popup
    // The shadow exists only for Panel while theme.shadowEnabled is true. It uses
    // theme.shadowColor for both the ambient and spot colors and does not clip.
    val shadow = if (kind == SurfaceKind.Panel && theme.shadowEnabled) {
        Modifier.shadow(PanelElevation, resolvedShape, false, theme.shadowColor, theme.shadowColor)
    } else {
        Modifier
    }

    // The glow wraps the receiver before the shadow and clip are added, so clipping later in the
    // chain does not cut it off.
    val glowing = if (hoverGlow) this.hoverGlow(resolvedShape) else this
    // The Glass theme style takes precedence over the plain blur path. For example, a Panel with
    // blur=false still gets polyGlassSurface, but unfrosted.
    val treated = if (glass && theme.style == ThemeStyle.Glass) {
        glowing.then(shadow).polyGlassSurface(resolvedShape, frosted && blur)
    } else if (blur && frosted && fill.alpha < 1f) {
        glowing.then(shadow).backdropBlur(resolvedShape)
    } else {
        glowing.then(shadow)
    }
    // Clipping comes after the shadow and glass layers, so content inside is confined to the shape
    // while those layers are not.
    val base = treated
        .clip(resolvedShape)
        .background(fill, resolvedShape)

    // Selection short-circuits the border choice, so border and borderColor have no effect on
    // selected surfaces.
    if (selected) return base.border(1.dp, theme.accentBrush, resolvedShape)
    val resolvedBorderColor = borderColor ?: theme.borderColor
    return when (border) {
        CardBorder.Gradient -> {
            // Vertical fade from the border color to fully transparent.
            val brush = remember(resolvedBorderColor) {
                Brush.verticalGradient(listOf(resolvedBorderColor, resolvedBorderColor.copy(alpha = 0f)))
            }
            base.border(1.dp, brush, resolvedShape)
        }
        CardBorder.Solid -> base.border(1.dp, resolvedBorderColor, resolvedShape)
        CardBorder.None -> base
    }
}

/**
 * Cards default to a hover glow and a gradient border, and they are never drawn as selected.
 */
@ExperimentalDesignUiApi
@Composable
public fun Modifier.cardSurface(
    shape: Shape? = null,
    hoverGlow: Boolean = true,
    border: CardBorder = CardBorder.Gradient,
    borderColor: Color? = null,
): Modifier = themedSurface(
    kind = SurfaceKind.Card,
    shape = shape,
    hoverGlow = hoverGlow,
    border = border,
    borderColor = borderColor,
)

@ExperimentalDesignUiApi
@Composable
public fun Modifier.polyGlassSurface(
    shape: Shape,
    frosted: Boolean = true,
): Modifier = polyGlassSurface(shape, frosted)

/**
 * Delegates directly to ProvideUIThemeVariant, passing dark, keepAccent and content through
 * unchanged.
 */
@ExperimentalDesignUiApi
@Composable
public fun ProvideThemeVariant(
    dark: Boolean,
    keepAccent: Boolean = true,
    content: @Composable () -> Unit,
) {
    ProvideUIThemeVariant(dark, keepAccent, content)
}

/**
 * Gives the default shape used when a caller passes no shape override. Panel uses backgroundShape,
 * Popup uses popupShape, Card uses shapes.large and Field uses shapes.field.
 */
private fun PolyThemeData.surfaceShape(kind: SurfaceKind): Shape = when (kind) {
    SurfaceKind.Panel -> backgroundShape
    SurfaceKind.Popup -> popupShape
    SurfaceKind.Card -> shapes.large
    SurfaceKind.Field -> shapes.field
}

/**
 * Gives the fill color for each kind. An alpha below 1 on this color is what enables the
 * backdrop-blur branch.
 */
private fun surfaceFill(theme: PolyThemeData, kind: SurfaceKind): Color = when (kind) {
    SurfaceKind.Panel -> theme.pageBackground
    SurfaceKind.Popup -> theme.popupBackground
    SurfaceKind.Card -> theme.modCardBackground
    SurfaceKind.Field -> theme.componentBackground
}

/**
 * Unlike surfaceLayers, this always applies frosted glass regardless of theme style. It always
 * draws the theme border and clips last, after the border.
 */
@Composable
public fun Modifier.framedPopupSurface(shape: Shape): Modifier {
    val theme = PolyTheme.current
    return shellTransition()
        .polyGlassSurface(shape, true)
        .background(theme.popupBackground, shape)
        .border(1.dp, theme.borderColor, shape)
        .clip(shape)
}

/**
 * Always requests a Popup surface with selected=false, so any accent border must be added by the
 * caller, as themedSurface does.
 */
@Composable
public fun Modifier.layeredPopupSurface(
    shape: Shape,
    blur: Boolean,
    glass: Boolean,
): Modifier = shellTransition().surfaceLayers(
    SurfaceKind.Popup,
    shape,
    false,
    blur = blur,
    glass = glass,
)
