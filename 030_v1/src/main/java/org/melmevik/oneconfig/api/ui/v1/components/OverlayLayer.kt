package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** which layer an overlay renders into. */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.OverlayLayer. This will be removed in a later release.",
    ReplaceWith("OverlayLayer", "org.melmevik.design.ui.components.OverlayLayer"),
)
/**
 * Constants keep their declaration order as ordinals, so reordering them changes ordinal-based
 * comparisons.
 */
public enum class OverlayLayer {
    /** on top of the main content. */
    Over,

    /** behind the main content. */
    Behind,
}
