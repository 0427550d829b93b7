/*
 * A deprecated v1 enum naming the three surfaces a centered panel can take: Popup, Card or
 * Sidebar.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** @see org.melmevik.design.ui.components.CenteredPanelSurface — moved to design-ui. */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.CenteredPanelSurface. This will be removed in a later release.",
    ReplaceWith("CenteredPanelSurface", "org.melmevik.design.ui.components.CenteredPanelSurface"),
)
/**
 * Card here is a constant of this enum, separate from the Card composable in the same package.
 */
@ExperimentalOneConfigUiApi
enum class CenteredPanelSurface { Popup, Card, Sidebar }
