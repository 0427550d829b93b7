/*
 * Deprecated set of four button styles. Its deprecation names ControlStyle as the replacement.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Use ControlStyle. This will be removed in a later release.",
    replaceWith = ReplaceWith("ControlStyle", "org.melmevik.design.ui.components.ControlStyle"),
)
@ExperimentalOneConfigUiApi
enum class ButtonStyle {
    Primary,
    Secondary,
    Danger,
    DangerFilled,
}
