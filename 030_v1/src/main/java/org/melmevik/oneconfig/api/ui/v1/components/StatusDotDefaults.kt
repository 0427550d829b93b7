package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Sizing token for [StatusDot], forwarded from design-ui.
 *
 * @see org.melmevik.design.ui.components.StatusDotDefaults
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.StatusDotDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "StatusDotDefaults",
        imports = ["org.melmevik.design.ui.components.StatusDotDefaults"],
    ),
)
/**
 * A getter, not a stored value, so every read forwards to design-ui's size instead of one captured
 * when this object was first used.
 */
@ExperimentalOneConfigUiApi
object StatusDotDefaults {
    /** Size of the status dot. */
    val size: Dp get() = org.melmevik.design.ui.components.StatusDotDefaults.size
}
