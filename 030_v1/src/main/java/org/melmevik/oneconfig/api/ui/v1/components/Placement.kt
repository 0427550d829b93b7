/*
 * Eight positions for placing something relative to an anchor: three below, three above, and two
 * to the sides.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.Placement. This will be removed in a later release.",
    replaceWith = ReplaceWith("Placement", "org.melmevik.design.ui.components.Placement"),
)
@ExperimentalOneConfigUiApi
enum class Placement {
    /**
     * Declaration order fixes each entry's ordinal and its place in entries.
     */
    BelowStart, BelowCenter, BelowEnd,
    AboveStart, AboveCenter, AboveEnd,
    Start, End,
}
