package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * @suppress Deprecated — `MenuCustomItem` moved to `design-ui`; kept here for source compatibility.
 * This will be removed in a later release.
 */
@Suppress("DEPRECATION")
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.MenuCustomItem. This will be removed in a later release.",
    ReplaceWith("MenuCustomItem", "org.melmevik.design.ui.components.MenuCustomItem"),
)
/**
 * Carries only a composable slot, with no label, click handler or enabled state, unlike
 * MenuAction.
 */
@ExperimentalOneConfigUiApi
public class MenuCustomItem(public val content: @Composable () -> Unit) : MenuEntry
