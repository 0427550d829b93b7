/*
 * Six tooltip positions, each pairing above or below with a center, start or end alignment;
 * deprecated, with a same-named enum in design-ui replacing it.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.TooltipPlacement. This will be removed in a later release.",
    replaceWith = ReplaceWith("TooltipPlacement", "org.melmevik.design.ui.components.TooltipPlacement"),
)
@ExperimentalOneConfigUiApi
enum class TooltipPlacement {
    AboveCenter,
    AboveStart,
    AboveEnd,
    BelowCenter,
    BelowStart,
    BelowEnd,
}
