package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** Deprecated legacy hover state holding an interaction source and its hovered flag. */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.HoverState. This will be removed in a later release.",
    ReplaceWith("HoverState", "org.melmevik.design.ui.components.HoverState"),
    DeprecationLevel.WARNING,
)
/**
 * The hovered value is fixed at construction and is not derived from interactionSource, so it
 * changes only when a new instance is made.
 */
@ExperimentalOneConfigUiApi
class HoverState(val interactionSource: MutableInteractionSource, val hovered: Boolean)
