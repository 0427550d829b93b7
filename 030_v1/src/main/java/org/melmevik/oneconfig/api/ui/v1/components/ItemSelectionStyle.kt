/*
 * A deprecated v1 enum naming three item selection styles, kept for callers until they switch to
 * the design-ui enum of the same name.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ItemSelectionStyle. This will be removed in a later release.",
    ReplaceWith("ItemSelectionStyle", "org.melmevik.design.ui.components.ItemSelectionStyle"),
    DeprecationLevel.WARNING,
)
@ExperimentalOneConfigUiApi
enum class ItemSelectionStyle {
    Accent,
    Tint,
    Translucent,
}
