package org.melmevik.oneconfig.api.ui.v1.components

import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Unlike the defaults objects in this package, this enum declares its own constants rather than
 * forwarding to the design-ui type.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.OverlayTone. This will be removed in a later release.",
    replaceWith = ReplaceWith("OverlayTone", "org.melmevik.design.ui.components.OverlayTone"),
)
@ExperimentalOneConfigUiApi
enum class OverlayTone {
    /** Mode-aware: dark in dark mode, light in light mode. */
    Auto,

    /** Force the dark scrim under light content. */
    Darken,

    /** Force the light lift under dark content. */
    Lighten,
}
