/*
 * Lists the two controls a boolean toggle can be drawn with, a switch or a checkbox, and points to
 * the design-ui replacement.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * The control used to represent a boolean toggle.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ToggleControl. This will be removed in a later release.",
    replaceWith = ReplaceWith("ToggleControl", "org.melmevik.design.ui.components.ToggleControl"),
)
@ExperimentalOneConfigUiApi
public enum class ToggleControl {
    Switch,
    Checkbox,
}
