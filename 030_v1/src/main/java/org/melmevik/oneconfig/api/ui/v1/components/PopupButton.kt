/*
 * Keeps the older oneconfig popup-button API working by forwarding each call to the design-ui
 * versions of AnchoredPopupButton and ProvidePopupSounds. Local Placement, IconButtonStyle,
 * ControlSize, TooltipPlacement and UiSound values are converted with toKit() before each call.
 * The icon, painter and custom-trigger overloads forward directly. Two older signatures are kept
 * so existing binaries still link, and they reach design-ui through the icon overload.
 * LocalPopupSounds supplies the popupSounds default at each call site, and ProvidePopupSounds sets
 * both this local and design-ui's own provider.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

// This UI has moved to design-ui (org.melmevik.design.ui.components); these overloads only forward to it.
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.AnchoredPopupButton. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "AnchoredPopupButton(icon = icon, contentDescription = contentDescription, modifier = modifier, placement = placement, gap = gap, enabled = enabled, style = style, size = size, interactionSource = interactionSource, selectedWhenOpen = selectedWhenOpen, tooltip = tooltip, tooltipPlacement = tooltipPlacement, sound = sound, popupSounds = popupSounds, content = content)",
        "org.melmevik.design.ui.components.AnchoredPopupButton",
    ),
)
/**
 * Every enum-like argument goes through toKit(), while gap, flags, the interaction source, tooltip
 * text and content pass through unchanged. Because tooltip defaults to contentDescription, leaving
 * it out shows the description as the tooltip, and an explicit null is forwarded as null.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun AnchoredPopupButton(
    icon: String,
    contentDescription: String,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowEnd,
    gap: Dp = POPUP_GAP,
    enabled: Boolean = true,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Regular,
    interactionSource: MutableInteractionSource? = null,
    selectedWhenOpen: Boolean = false,
    tooltip: String? = contentDescription,
    tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter,
    sound: UiSound = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
    content: @Composable (dismiss: () -> Unit) -> Unit,
) {
    // Arguments are positional, so their order must match the design-ui parameter list exactly.
    org.melmevik.design.ui.components.AnchoredPopupButton(
        icon,
        contentDescription,
        modifier,
        placement.toKit(),
        gap,
        enabled,
        style.toKit(),
        size.toKit(),
        interactionSource,
        selectedWhenOpen,
        tooltip,
        tooltipPlacement.toKit(),
        sound.toKit(),
        popupSounds,
        content,
    )
}

/** @see AnchoredPopupButton */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.AnchoredPopupButton. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "AnchoredPopupButton(painter = painter, contentDescription = contentDescription, modifier = modifier, placement = placement, gap = gap, enabled = enabled, style = style, size = size, interactionSource = interactionSource, selectedWhenOpen = selectedWhenOpen, tooltip = tooltip, tooltipPlacement = tooltipPlacement, sound = sound, popupSounds = popupSounds, content = content)",
        "org.melmevik.design.ui.components.AnchoredPopupButton",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
public fun AnchoredPopupButton(
    painter: Painter,
    contentDescription: String,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowEnd,
    gap: Dp = POPUP_GAP,
    enabled: Boolean = true,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Regular,
    interactionSource: MutableInteractionSource? = null,
    selectedWhenOpen: Boolean = false,
    tooltip: String? = contentDescription,
    tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter,
    sound: UiSound = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
    content: @Composable (dismiss: () -> Unit) -> Unit,
) {
    // This uses the same positional order as the icon overload, with painter in the first slot, so
    // any change to the design-ui parameter list must be mirrored here.
    org.melmevik.design.ui.components.AnchoredPopupButton(
        painter,
        contentDescription,
        modifier,
        placement.toKit(),
        gap,
        enabled,
        style.toKit(),
        size.toKit(),
        interactionSource,
        selectedWhenOpen,
        tooltip,
        tooltipPlacement.toKit(),
        sound.toKit(),
        popupSounds,
        content,
    )
}

/** @see AnchoredPopupButton */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.AnchoredPopupButton. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "AnchoredPopupButton(contentDescription = contentDescription, trigger = trigger, modifier = modifier, placement = placement, gap = gap, enabled = enabled, popupSounds = popupSounds, content = content)",
        "org.melmevik.design.ui.components.AnchoredPopupButton",
    ),
)
/**
 * The caller draws the trigger itself from the open flag, the onTrigger callback and the modifier
 * it receives. Only placement needs toKit() here, because this overload has no style, size,
 * tooltip or sound parameters.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun AnchoredPopupButton(
    contentDescription: String,
    trigger: @Composable (open: Boolean, onTrigger: () -> Unit, modifier: Modifier) -> Unit,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowEnd,
    gap: Dp = POPUP_GAP,
    enabled: Boolean = true,
    popupSounds: Boolean = LocalPopupSounds.current,
    content: @Composable (dismiss: () -> Unit) -> Unit,
) {
    org.melmevik.design.ui.components.AnchoredPopupButton(
        contentDescription,
        trigger,
        modifier,
        placement.toKit(),
        gap,
        enabled,
        popupSounds,
        content,
    )
}

/**
 * HIDDEN removes this overload from source resolution, but it stays in compiled output so callers
 * built against the alignment-based signature still link.
 */
@Deprecated(
    message = "Kept for binary compatibility",
    level = DeprecationLevel.HIDDEN,
)
@Suppress("UNUSED")
@ExperimentalOneConfigUiApi
@Composable
public fun AnchoredPopupButton(
    icon: String,
    tooltip: String,
    modifier: Modifier,
    alignment: Alignment.Horizontal,
    gap: Dp,
    content: @Composable (dismiss: () -> Unit) -> Unit,
) = AnchoredPopupButton(
    icon,
    tooltip,
    modifier,
    when (alignment) {
        // A horizontal alignment maps to a placement below the anchor. Start gives BelowStart,
        // CenterHorizontally gives BelowCenter, and End or any other alignment gives BelowEnd. The
        // old tooltip argument lands in contentDescription, and the new tooltip default copies it,
        // so the same text is used for both.
        Alignment.Start -> Placement.BelowStart
        Alignment.CenterHorizontally -> Placement.BelowCenter
        else -> Placement.BelowEnd
    },
    gap,
    content = content,
)

@Composable
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ProvidePopupSounds. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "ProvidePopupSounds(enabled = enabled, content = content)",
        "org.melmevik.design.ui.components.ProvidePopupSounds",
    ),
)
@ExperimentalOneConfigUiApi
public fun ProvidePopupSounds(enabled: Boolean, content: @Composable () -> Unit) {
    // This sets this module's LocalPopupSounds so that popupSounds defaults read in this package
    // follow enabled. It then calls design-ui's provider with the same value, so defaults read
    // inside design-ui follow it too.
    CompositionLocalProvider(LocalPopupSounds provides enabled) {
        org.melmevik.design.ui.components.ProvidePopupSounds(enabled, content)
    }
}

/**
 * At ERROR level, new source calls to this overload fail to compile, while already compiled
 * callers still link. The named modifier argument steers resolution to the main icon overload, and
 * every other parameter takes its default.
 */
@Deprecated(
    message = "This method is kept for binary compatibility purposes, please use the main overload. " +
        "This overload corresponds to the initial version.",
    level = DeprecationLevel.ERROR,
)
@ExperimentalOneConfigUiApi
@Composable
public fun AnchoredPopupButton(
    icon: String,
    contentDescription: String,
    content: @Composable (dismiss: () -> Unit) -> Unit,
) = AnchoredPopupButton(icon, contentDescription, modifier = Modifier, content = content)

/**
 * This is the default spacing passed as gap by the three forwarding overloads.
 */
private val POPUP_GAP = 6.dp

/**
 * The default is false, so popupSounds is off unless an enclosing ProvidePopupSounds sets it.
 * Because the local is static, changing the provided value recomposes the whole provided subtree
 * instead of only the places that read it.
 */
public val LocalPopupSounds: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
