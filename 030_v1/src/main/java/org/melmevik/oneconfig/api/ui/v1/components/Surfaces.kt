/*
 * Deprecated Modifier extensions and one composable, each forwarding its arguments to the
 * design-ui function it is imported as. The only work done here is converting SurfaceKind and
 * CardBorder with toKit; shapes, colors, booleans and content pass through unchanged. Every
 * design-ui call uses positional arguments, so the order of each forwarded argument list must
 * match the target's parameter order.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import org.melmevik.design.ui.components.ProvideThemeVariant as designProvideThemeVariant
import org.melmevik.design.ui.components.popupSurface as designPopupSurface
import org.melmevik.design.ui.components.polyGlassSurface as designPolyGlassSurface
import org.melmevik.design.ui.components.surfaceLayers as designSurfaceLayers
import org.melmevik.design.ui.components.cardSurface as designCardSurface
import org.melmevik.design.ui.components.themedSurface as designThemedSurface
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * The one-call styling for a container surface.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.themedSurface. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.themedSurface(kind = kind, shape = shape, selected = selected, hoverGlow = hoverGlow, border = border, borderColor = borderColor, glass = glass)",
        imports = ["org.melmevik.design.ui.components.themedSurface"],
    ),
)
/**
 * By default this gives a Panel surface with a Solid border, glass on, and selected and hoverGlow
 * off. A null shape or borderColor is forwarded as null rather than being replaced here. Swapping
 * two Boolean arguments in the forwarding call would still compile, so the order needs care.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun Modifier.themedSurface(
    kind: SurfaceKind = SurfaceKind.Panel,
    shape: Shape? = null,
    selected: Boolean = false,
    hoverGlow: Boolean = false,
    border: CardBorder = CardBorder.Solid,
    borderColor: Color? = null,
    glass: Boolean = true,
): Modifier = designThemedSurface(kind.toKit(), shape, selected, hoverGlow, border.toKit(), borderColor, glass)

/**
 * The recommended styling for a transient popup panel.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.popupSurface. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.popupSurface(shape = shape, blur = blur)", imports = ["org.melmevik.design.ui.components.popupSurface"]),
)
/**
 * Takes no kind, selection or border options: only shape and blur, with blur on by default.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun Modifier.popupSurface(shape: Shape? = null, blur: Boolean = true): Modifier = designPopupSurface(shape, blur)

/**
 * The lower-level half of [themedSurface]: paints a surface's layers around [shape].
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.surfaceLayers. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.surfaceLayers(kind = kind, shape = shape, selected = selected, hoverGlow = hoverGlow, border = border, borderColor = borderColor, blur = blur, glass = glass)",
        imports = ["org.melmevik.design.ui.components.surfaceLayers"],
    ),
)
/**
 * Besides the experimental opt-in, callers must also opt in to InternalOneConfigUiApi. kind, shape
 * and selected have no defaults. blur and glass are forwarded in that order as the last two
 * positional arguments.
 */
@InternalOneConfigUiApi
@ExperimentalOneConfigUiApi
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
): Modifier = designSurfaceLayers(kind.toKit(), shape, selected, hoverGlow, border.toKit(), borderColor, blur, glass)

/**
 * The recommended styling for a presentational card.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.cardSurface. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.cardSurface(shape = shape, hoverGlow = hoverGlow, border = border, borderColor = borderColor)", imports = ["org.melmevik.design.ui.components.cardSurface"]),
)
/**
 * The defaults differ from themedSurface: hoverGlow is on and the border is Gradient. There are no
 * kind or selected parameters.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun Modifier.cardSurface(
    shape: Shape? = null,
    hoverGlow: Boolean = true,
    border: CardBorder = CardBorder.Gradient,
    borderColor: Color? = null,
): Modifier = designCardSurface(shape, hoverGlow, border.toKit(), borderColor)

/**
 * Paints a glass pane around an arbitrary [shape].
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.polyGlassSurface. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.polyGlassSurface(shape = shape, frosted = frosted)", imports = ["org.melmevik.design.ui.components.polyGlassSurface"]),
)
/**
 * The name does not match its target: liquidGlass forwards to polyGlassSurface. shape is required
 * and non-null, and frosted defaults to true.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun Modifier.liquidGlass(shape: Shape, frosted: Boolean = true): Modifier = designPolyGlassSurface(shape, frosted)

/**
 * Provides the [dark] or light theme variant to [content].
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ProvideThemeVariant. This will be removed in a later release.",
    replaceWith = ReplaceWith("ProvideThemeVariant(dark = dark, keepAccent = keepAccent, content = content)", imports = ["org.melmevik.design.ui.components.ProvideThemeVariant"]),
)
/**
 * keepAccent defaults to true. The expression body returns whatever designProvideThemeVariant
 * returns, with the type inferred.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun ProvideThemeVariant(
    dark: Boolean,
    keepAccent: Boolean = true,
    content: @Composable () -> Unit,
) = designProvideThemeVariant(dark, keepAccent, content)
