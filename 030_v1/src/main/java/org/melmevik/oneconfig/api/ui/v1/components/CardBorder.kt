/*
 * Deprecated choice of card border: gradient, solid or none. Its deprecation names a CardBorder
 * elsewhere as the replacement.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.CardBorder. This will be removed in a later release.",
    replaceWith = ReplaceWith("CardBorder", "org.melmevik.design.ui.components.CardBorder"),
)
@ExperimentalOneConfigUiApi
enum class CardBorder {
    Gradient,

    Solid,

    None,
}
