/*
 * A deprecated enum of three mouse gestures. Its ReplaceWith points callers to the design-ui
 * MouseGesture of the same name.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.MouseGesture. This will be removed in a later release.",
    ReplaceWith("MouseGesture", "org.melmevik.design.ui.components.MouseGesture"),
)
@ExperimentalOneConfigUiApi
public enum class MouseGesture {
    Click,
    Drag,
    Hover,
}
