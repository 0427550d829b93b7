/*
 * Exposes the panel header icon size by reading it from design-ui's PanelHeaderDefaults, so this
 * object keeps no size value of its own.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import kotlin.ReplaceWith
import org.melmevik.design.ui.components.PanelHeaderDefaults as KitPanelHeaderDefaults
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.PanelHeaderDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith("PanelHeaderDefaults", "org.melmevik.design.ui.components.PanelHeaderDefaults"),
)
@ExperimentalOneConfigUiApi
object PanelHeaderDefaults {
    /**
     * A getter rather than a stored val, so every read returns the current design-ui value instead
     * of a copy.
     */
    val iconSize: Dp get() = KitPanelHeaderDefaults.iconSize
}
