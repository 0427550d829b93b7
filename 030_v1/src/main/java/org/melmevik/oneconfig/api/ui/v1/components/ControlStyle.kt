/*
 * Lists the visual styles a control can take, as a deprecated, experimental enum whose ReplaceWith
 * points callers to the design-ui type.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** Visual style of a control. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ControlStyle. This will be removed in a later release.", ReplaceWith("ControlStyle", "org.melmevik.design.ui.components.ControlStyle"))
@ExperimentalOneConfigUiApi
enum class ControlStyle {
    Primary, Secondary, Ghost, Danger, DangerFilled, Tinted, Glass, Footer,
}
