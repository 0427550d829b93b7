/*
 * Lists three tab badge placements, Inline, Corner and Count, kept under the older package until
 * callers move to design-ui's TabBadgePlacement.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.TabBadgePlacement. This will be removed in a later release.", replaceWith = ReplaceWith("TabBadgePlacement", "org.melmevik.design.ui.components.TabBadgePlacement"))
@ExperimentalOneConfigUiApi
enum class TabBadgePlacement {
    Inline,
    Corner,
    Count,
}
