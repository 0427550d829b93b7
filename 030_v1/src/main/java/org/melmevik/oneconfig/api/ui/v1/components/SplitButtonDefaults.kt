package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Tokens for [SplitButton], forwarded from design-ui.
 *
 * @see org.melmevik.design.ui.components.SplitButtonDefaults
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.SplitButtonDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "SplitButtonDefaults",
        imports = ["org.melmevik.design.ui.components.SplitButtonDefaults"],
    ),
)
/**
 * Custom getters rather than stored vals, so each read returns design-ui's current value instead
 * of a copy taken when this object is initialised.
 */
@ExperimentalOneConfigUiApi
object SplitButtonDefaults {
    /** Padding of the chevron segment. */
    val chevronPadding: Dp get() = org.melmevik.design.ui.components.SplitButtonDefaults.chevronPadding

    /** Size of the divider between the primary action and the chevron. */
    val divider: Dp get() = org.melmevik.design.ui.components.SplitButtonDefaults.divider
}
