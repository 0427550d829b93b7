/*
 * Lists four tab appearances as plain enum constants with no behavior, deprecated in favor of the
 * design-ui copy.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Visual styles for tabs.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.TabStyle. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith("TabStyle", "org.melmevik.design.ui.components.TabStyle"),
)
enum class TabStyle {
    /**
     * Declaration order sets each ordinal, so reordering changes ordinal values.
     */
    Pill,
    Underline,
    Segmented,
    Chips,
}
