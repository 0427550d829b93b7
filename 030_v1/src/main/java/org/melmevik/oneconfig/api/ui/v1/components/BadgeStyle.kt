/*
 * Deprecated v1 enum of badge styles, kept in this package until callers move to the design-ui
 * type.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.BadgeStyle. This will be removed in a later release.",
    replaceWith = ReplaceWith("BadgeStyle", "org.melmevik.design.ui.components.BadgeStyle"),
)
@ExperimentalOneConfigUiApi
enum class BadgeStyle {
    /**
     * Declaration order fixes the ordinals, which run from Tint at 0 to Tab at 3.
     */
    Tint,
    Solid,
    Hairline,
    Tab,
}
