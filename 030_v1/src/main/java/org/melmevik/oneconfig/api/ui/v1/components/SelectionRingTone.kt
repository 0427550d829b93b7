/*
 * Two-value enum, Accent or Text, kept deprecated in the v1 API while design-ui holds the
 * replacement type.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.SelectionRingTone. This will be removed in a later release.",
    replaceWith = ReplaceWith("SelectionRingTone", "org.melmevik.design.ui.components.SelectionRingTone"),
)
@ExperimentalOneConfigUiApi
enum class SelectionRingTone { Accent, Text }
