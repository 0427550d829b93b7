/*
 * Deprecated top-level popup helpers that forward to their design-ui counterparts, imported under
 * moved-prefixed aliases to avoid a clash with these names.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.design.ui.components.popupMaxHeight as movedPopupMaxHeight
import org.melmevik.design.ui.components.rememberAnchoredPosition as movedRememberAnchoredPosition

/**
 * Placement is converted with toKit() into the design-ui type, while gap and flip pass through
 * unchanged. With no arguments, the call forwards BelowStart, 6.dp and true.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.rememberAnchoredPosition. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "rememberAnchoredPosition(placement = placement, gap = gap, flip = flip)",
        "org.melmevik.design.ui.components.rememberAnchoredPosition",
    ),
)
@Composable
@ExperimentalOneConfigUiApi
fun rememberAnchoredPosition(
    placement: Placement = Placement.BelowStart,
    gap: Dp = 6.dp,
    flip: Boolean = true,
): PopupPositionProvider =
    movedRememberAnchoredPosition(placement = placement.toKit(), gap = gap, flip = flip)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.popupMaxHeight. This will be removed in a later release.",
    replaceWith = ReplaceWith("popupMaxHeight(margin = margin)", "org.melmevik.design.ui.components.popupMaxHeight"),
)
/**
 * The margin is forwarded as is, with a default of 16.dp, and the result comes back unchanged.
 */
@Composable
@ExperimentalOneConfigUiApi
fun popupMaxHeight(margin: Dp = 16.dp): Dp = movedPopupMaxHeight(margin)
