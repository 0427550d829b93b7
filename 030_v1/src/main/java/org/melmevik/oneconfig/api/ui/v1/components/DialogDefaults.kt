/*
 * Keeps the old dialog defaults reachable as a deprecated object whose getters read the design-ui
 * values on each access, so both objects report the same width, padding, spacing and labels.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * ReplaceWith carries the design-ui import so an IDE can rewrite callers, and they still need the
 * experimental opt-in.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.DialogDefaults. This will be removed in a later release.", ReplaceWith("DialogDefaults", imports = ["org.melmevik.design.ui.components.DialogDefaults"]))
@ExperimentalOneConfigUiApi
object DialogDefaults {
    // Every value is forwarded to the design-ui defaults.
    val width: Dp
        get() = org.melmevik.design.ui.components.DialogDefaults.width

    val padding: PaddingValues
        get() = org.melmevik.design.ui.components.DialogDefaults.padding

    val spacing: Dp
        get() = org.melmevik.design.ui.components.DialogDefaults.spacing

    val buttonSpacing: Dp
        get() = org.melmevik.design.ui.components.DialogDefaults.buttonSpacing

    /**
     * The button labels are returned as the design-ui Strings, unchanged.
     */
    val cancelLabel: String
        get() = org.melmevik.design.ui.components.DialogDefaults.cancelLabel

    val saveLabel: String
        get() = org.melmevik.design.ui.components.DialogDefaults.saveLabel
}
