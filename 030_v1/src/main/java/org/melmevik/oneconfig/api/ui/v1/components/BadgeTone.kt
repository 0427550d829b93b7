/*
 * Deprecated v1 enum of badge tones, kept in this package until callers move to the design-ui
 * type.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.BadgeTone. This will be removed in a later release.",
    replaceWith = ReplaceWith("BadgeTone", "org.melmevik.design.ui.components.BadgeTone"),
)
@ExperimentalOneConfigUiApi
enum class BadgeTone {
    /**
     * Ordinals follow declaration order, from Neutral at 0 to Danger at 4.
     */
    Neutral,
    Accent,
    Success,
    Warning,
    Danger,
}
