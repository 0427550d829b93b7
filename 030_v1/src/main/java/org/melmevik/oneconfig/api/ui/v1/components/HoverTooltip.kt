/*
 * Keeps the old v1 tooltip API working by forwarding each call to the design-ui tooltip components
 * and converting the v1 TooltipPlacement with toKit() on the way. The visible overloads are
 * deprecated with ReplaceWith hints so call sites can be migrated automatically. The HIDDEN
 * overloads exist only so already-compiled callers still link, and they route through the visible
 * v1 overloads rather than straight to design-ui. Nothing holds state, so call order does not
 * matter.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Arguments are forwarded by position, so their order must match the design-ui signature exactly.
 * showOnFocus and hideWhileChildHovered are both Boolean, so swapping them would still compile but
 * would silently change behaviour.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.TooltipBox. This will be removed in a later release.", ReplaceWith("TooltipBox(text = text, modifier = modifier, placement = placement, maxWidth = maxWidth, showOnFocus = showOnFocus, delayMillis = delayMillis, offset = offset, hideWhileChildHovered = hideWhileChildHovered, content = content)", "org.melmevik.design.ui.components.TooltipBox"))
@ExperimentalOneConfigUiApi
@Composable
fun TooltipBox(
    text: String?,
    modifier: Modifier = Modifier,
    placement: TooltipPlacement = TooltipDefaults.placement,
    maxWidth: Dp = TooltipDefaults.maxWidth,
    showOnFocus: Boolean = true,
    delayMillis: Long = 300L,
    offset: DpOffset = DpOffset.Zero,
    hideWhileChildHovered: Boolean = false,
    content: @Composable () -> Unit
) = org.melmevik.design.ui.components.TooltipBox(
    text, modifier, placement.toKit(), maxWidth, showOnFocus, delayMillis, offset, hideWhileChildHovered, content
)

/**
 * Same forwarding as the String? overload, but the text is a non-null AnnotatedString, so styled
 * spans reach design-ui unchanged.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.TooltipBox. This will be removed in a later release.", ReplaceWith("TooltipBox(text = text, modifier = modifier, placement = placement, maxWidth = maxWidth, showOnFocus = showOnFocus, delayMillis = delayMillis, offset = offset, hideWhileChildHovered = hideWhileChildHovered, content = content)", "org.melmevik.design.ui.components.TooltipBox"))
@ExperimentalOneConfigUiApi
@Composable
fun TooltipBox(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    placement: TooltipPlacement = TooltipDefaults.placement,
    maxWidth: Dp = TooltipDefaults.maxWidth,
    showOnFocus: Boolean = true,
    delayMillis: Long = 300L,
    offset: DpOffset = DpOffset.Zero,
    hideWhileChildHovered: Boolean = false,
    content: @Composable () -> Unit
) = org.melmevik.design.ui.components.TooltipBox(
    text, modifier, placement.toKit(), maxWidth, showOnFocus, delayMillis, offset, hideWhileChildHovered, content
)

/**
 * Slot variant where the tooltip body is any composable instead of text. The same positional-order
 * rule applies to the forwarded call.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.TooltipBox. This will be removed in a later release.", ReplaceWith("TooltipBox(tooltip = tooltip, modifier = modifier, placement = placement, maxWidth = maxWidth, showOnFocus = showOnFocus, delayMillis = delayMillis, offset = offset, hideWhileChildHovered = hideWhileChildHovered, content = content)", "org.melmevik.design.ui.components.TooltipBox"))
@ExperimentalOneConfigUiApi
@Composable
fun TooltipBox(
    tooltip: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    placement: TooltipPlacement = TooltipDefaults.placement,
    maxWidth: Dp = TooltipDefaults.maxWidth,
    showOnFocus: Boolean = true,
    delayMillis: Long = 300L,
    offset: DpOffset = DpOffset.Zero,
    hideWhileChildHovered: Boolean = false,
    content: @Composable () -> Unit
) = org.melmevik.design.ui.components.TooltipBox(
    tooltip, modifier, placement.toKit(), maxWidth, showOnFocus, delayMillis, offset, hideWhileChildHovered, content
)

/**
 * Only the placement is converted. The modifier and maxWidth pass through as given, and maxWidth
 * defaults to TooltipDefaults.maxWidth.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.TooltipPopup. This will be removed in a later release.", ReplaceWith("TooltipPopup(text = text, modifier = modifier, placement = placement, maxWidth = maxWidth)", "org.melmevik.design.ui.components.TooltipPopup"))
@ExperimentalOneConfigUiApi
@Composable
fun TooltipPopup(
    text: String,
    modifier: Modifier = Modifier,
    placement: TooltipPlacement = TooltipDefaults.placement,
    maxWidth: Dp = TooltipDefaults.maxWidth
) = org.melmevik.design.ui.components.TooltipPopup(text, modifier, placement.toKit(), maxWidth)

/**
 * Because maxWidth is the second positional parameter, a call like TooltipBox("x", 200.dp)
 * resolves here instead of to the Modifier-first overload. This shape has no showOnFocus, offset
 * or hideWhileChildHovered parameters.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.TooltipBox. This will be removed in a later release.", ReplaceWith("TooltipBox(text = text, maxWidth = maxWidth, modifier = modifier, placement = placement, delayMillis = delayMillis, content = content)", "org.melmevik.design.ui.components.TooltipBox"))
@ExperimentalOneConfigUiApi
@Composable
fun TooltipBox(
    text: String?,
    maxWidth: Dp,
    modifier: Modifier = Modifier,
    placement: TooltipPlacement = TooltipDefaults.placement,
    delayMillis: Long = 300L,
    content: @Composable () -> Unit
) = org.melmevik.design.ui.components.TooltipBox(text, maxWidth, modifier, placement.toKit(), delayMillis, content)

/**
 * Plain pass-through of the hovered flag. No placement conversion is needed.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.TooltipChildHover. This will be removed in a later release.", ReplaceWith("TooltipChildHover(hovered = hovered)", "org.melmevik.design.ui.components.TooltipChildHover"))
@ExperimentalOneConfigUiApi
@Composable
fun TooltipChildHover(hovered: Boolean) = org.melmevik.design.ui.components.TooltipChildHover(hovered)

/**
 * DeprecationLevel.HIDDEN removes this from source resolution but keeps it in bytecode, so older
 * binaries that call this exact signature still link.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun TooltipPopup(text: String, placement: TooltipPlacement) {
    // Resolves to the visible TooltipPopup overload, which performs the toKit() conversion. The
    // modifier and maxWidth are filled in explicitly because this old signature lacked them.
    TooltipPopup(text, Modifier, placement, TooltipDefaults.maxWidth)
}

@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun TooltipBox(text: String?, modifier: Modifier, content: @Composable (() -> Unit)) {
    // Matches the Modifier-first String? overload. showOnFocus is passed as true and content is
    // passed by name, so delayMillis, offset and hideWhileChildHovered take their defaults: 300L,
    // DpOffset.Zero and false.
    TooltipBox(
        text, modifier, TooltipDefaults.placement, TooltipDefaults.maxWidth, true, content = content
    )
}

@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun TooltipPopup(text: String, placement: TooltipPlacement, maxWidth: Dp) {
    // Adds Modifier as the missing second argument so the call resolves to the visible
    // four-parameter TooltipPopup.
    TooltipPopup(text, Modifier, placement, maxWidth)
}

@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun TooltipBox(text: String?, modifier: Modifier, placement: TooltipPlacement, maxWidth: Dp, content: @Composable (() -> Unit)) {
    // The same defaults apply as in the two-argument hidden overload, except that placement and
    // maxWidth come from the caller.
    TooltipBox(text, modifier, placement, maxWidth, true, content = content)
}
