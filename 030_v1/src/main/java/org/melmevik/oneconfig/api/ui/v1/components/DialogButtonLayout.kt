/*
 * Names the two layout policies for dialog action rows, as a deprecated, experimental enum whose
 * ReplaceWith points to design-ui.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** Layout policy for dialog action rows. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.DialogButtonLayout. This will be removed in a later release.", ReplaceWith("DialogButtonLayout", "org.melmevik.design.ui.components.DialogButtonLayout"))
@ExperimentalOneConfigUiApi
enum class DialogButtonLayout {
    End, Fill,
}
