/*
 * Exposes three deprecated overloads of IconButton in the v1 API that differ only in how the icon
 * is given: a String name, a Painter, or a composable content lambda. Each overload builds no UI
 * of its own and keeps no state. It forwards a single call to the design-ui IconButton, imported
 * as DesignIconButton. On the way, the v1 enums for style, size and tooltipPlacement, and a
 * non-null sound, are converted with the toKit extensions from the internal compat package.
 * Callers must opt in to ExperimentalOneConfigUiApi, and the ReplaceWith entries let an IDE
 * rewrite calls to the design-ui function.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import kotlin.ReplaceWith
import org.melmevik.design.ui.components.IconButton as DesignIconButton
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Default expressions are evaluated at each call, left to right, so later defaults can read
 * earlier arguments. The tooltip falls back to whatever contentDescription was passed, and the
 * shape is computed from the style argument in v1 terms, before any toKit mapping. For example,
 * passing a non-Ghost style without a shape gets IconButtonDefaults.shape of that style, not the
 * Ghost shape. Color.Unspecified and Dp.Unspecified defaults are forwarded unchanged, because this
 * layer substitutes nothing for them.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.IconButton. This will be removed in a later release.",
    ReplaceWith(
        "IconButton(icon = icon, contentDescription = contentDescription, onClick = onClick, modifier = modifier, enabled = enabled, style = style, size = size, selected = selected, danger = danger, tooltip = tooltip, tooltipPlacement = tooltipPlacement, tint = tint, interactionSource = interactionSource, shape = shape, restTint = restTint, active = active, frameSize = frameSize, iconSize = iconSize, sound = sound, glass = glass, focusRing = focusRing, dangerColor = dangerColor)",
        "org.melmevik.design.ui.components.IconButton",
    ),
)
/**
 * Thin forwarder to the design-ui button: every argument passes through unchanged except style,
 * size, tooltipPlacement and sound, which are mapped to design-ui types. sound uses ?.toKit(), so
 * a null sound reaches the design button as null.
 */
fun IconButton(
    icon: String,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Regular,
    selected: Boolean = false,
    danger: Boolean = false,
    tooltip: String? = contentDescription,
    tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter,
    tint: Color = Color.Unspecified,
    interactionSource: MutableInteractionSource? = null,
    shape: Shape = IconButtonDefaults.shape(style),
    restTint: Color = Color.Unspecified,
    active: Boolean = false,
    frameSize: Dp = Dp.Unspecified,
    iconSize: Dp = Dp.Unspecified,
    sound: UiSound? = UiSound.Click,
    glass: Boolean = true,
    focusRing: Boolean = true,
    dangerColor: Color = Color.Unspecified,
) = DesignIconButton(
    icon = icon,
    contentDescription = contentDescription,
    onClick = onClick,
    modifier = modifier,
    enabled = enabled,
    style = style.toKit(),
    size = size.toKit(),
    selected = selected,
    danger = danger,
    tooltip = tooltip,
    tooltipPlacement = tooltipPlacement.toKit(),
    tint = tint,
    interactionSource = interactionSource,
    shape = shape,
    restTint = restTint,
    active = active,
    frameSize = frameSize,
    iconSize = iconSize,
    sound = sound?.toKit(),
    glass = glass,
    focusRing = focusRing,
    dangerColor = dangerColor,
)

/**
 * Every overload carries the same deprecation message and the same replacement import, so
 * migrating any one overload points to the design-ui IconButton. Only the named arguments in the
 * replacement expression differ between them.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.IconButton. This will be removed in a later release.",
    ReplaceWith(
        "IconButton(painter = painter, contentDescription = contentDescription, onClick = onClick, modifier = modifier, enabled = enabled, style = style, size = size, selected = selected, danger = danger, tooltip = tooltip, tooltipPlacement = tooltipPlacement, tint = tint, interactionSource = interactionSource, shape = shape, restTint = restTint, active = active, frameSize = frameSize, iconSize = iconSize, sound = sound, glass = glass, focusRing = focusRing, dangerColor = dangerColor)",
        "org.melmevik.design.ui.components.IconButton",
    ),
)
/**
 * Identical to the String-icon overload in parameters, defaults and mapping, except that the icon
 * arrives as a ready Painter and is passed on as painter. The shape default still follows the
 * style argument, and a null sound stays null through the safe call.
 */
fun IconButton(
    painter: Painter,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Regular,
    selected: Boolean = false,
    danger: Boolean = false,
    tooltip: String? = contentDescription,
    tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter,
    tint: Color = Color.Unspecified,
    interactionSource: MutableInteractionSource? = null,
    shape: Shape = IconButtonDefaults.shape(style),
    restTint: Color = Color.Unspecified,
    active: Boolean = false,
    frameSize: Dp = Dp.Unspecified,
    iconSize: Dp = Dp.Unspecified,
    sound: UiSound? = UiSound.Click,
    glass: Boolean = true,
    focusRing: Boolean = true,
    dangerColor: Color = Color.Unspecified,
) = DesignIconButton(
    painter = painter,
    contentDescription = contentDescription,
    onClick = onClick,
    modifier = modifier,
    enabled = enabled,
    style = style.toKit(),
    size = size.toKit(),
    selected = selected,
    danger = danger,
    tooltip = tooltip,
    tooltipPlacement = tooltipPlacement.toKit(),
    tint = tint,
    interactionSource = interactionSource,
    shape = shape,
    restTint = restTint,
    active = active,
    frameSize = frameSize,
    iconSize = iconSize,
    sound = sound?.toKit(),
    glass = glass,
    focusRing = focusRing,
    dangerColor = dangerColor,
)

/**
 * This replacement expression lists no tint or iconSize, matching the overload below, which has
 * neither parameter.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.IconButton. This will be removed in a later release.",
    ReplaceWith(
        "IconButton(contentDescription = contentDescription, onClick = onClick, modifier = modifier, enabled = enabled, style = style, size = size, selected = selected, danger = danger, tooltip = tooltip, tooltipPlacement = tooltipPlacement, interactionSource = interactionSource, shape = shape, restTint = restTint, active = active, frameSize = frameSize, sound = sound, glass = glass, focusRing = focusRing, dangerColor = dangerColor, content = content)",
        "org.melmevik.design.ui.components.IconButton",
    ),
)
/**
 * The icon is drawn by the caller's content lambda, which takes a Color and is handed to the
 * design-ui button unchanged. This overload therefore exposes no tint or iconSize. content is the
 * last parameter so it can be written as a trailing lambda. All other arguments follow the same
 * defaults and toKit mapping as the other two overloads.
 */
fun IconButton(
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Regular,
    selected: Boolean = false,
    danger: Boolean = false,
    tooltip: String? = contentDescription,
    tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter,
    interactionSource: MutableInteractionSource? = null,
    shape: Shape = IconButtonDefaults.shape(style),
    restTint: Color = Color.Unspecified,
    active: Boolean = false,
    frameSize: Dp = Dp.Unspecified,
    sound: UiSound? = UiSound.Click,
    glass: Boolean = true,
    focusRing: Boolean = true,
    dangerColor: Color = Color.Unspecified,
    content: @Composable (Color) -> Unit,
) = DesignIconButton(
    contentDescription = contentDescription,
    onClick = onClick,
    modifier = modifier,
    enabled = enabled,
    style = style.toKit(),
    size = size.toKit(),
    selected = selected,
    danger = danger,
    tooltip = tooltip,
    tooltipPlacement = tooltipPlacement.toKit(),
    interactionSource = interactionSource,
    shape = shape,
    restTint = restTint,
    active = active,
    frameSize = frameSize,
    sound = sound?.toKit(),
    glass = glass,
    focusRing = focusRing,
    dangerColor = dangerColor,
    content = content,
)
