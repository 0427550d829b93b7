/*
 * Exposes the confirm popover's dimensions by forwarding to the design-ui defaults.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.PaddingValues
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ConfirmPopoverDefaults. This will be removed in a later release.",
    ReplaceWith("ConfirmPopoverDefaults", "org.melmevik.design.ui.components.ConfirmPopoverDefaults"),
)
@ExperimentalOneConfigUiApi
object ConfirmPopoverDefaults {
    /**
     * Each getter reads the design-ui value on every access instead of caching it. The types of
     * width, spacing and gap are taken from the design-ui values.
     */
    val width get() = org.melmevik.design.ui.components.ConfirmPopoverDefaults.Width
    val padding: PaddingValues get() = org.melmevik.design.ui.components.ConfirmPopoverDefaults.Padding
    val spacing get() = org.melmevik.design.ui.components.ConfirmPopoverDefaults.Spacing
    val gap get() = org.melmevik.design.ui.components.ConfirmPopoverDefaults.Gap
}
