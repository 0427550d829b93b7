package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Where a [Select]'s value text sits within the (full-width) trigger.
 */
@ExperimentalOneConfigUiApi
enum class SelectValueAlignment {
    /** Value adjacent to a leading label, e.g. `Theme: Default`. */
    Start,

    /** Value flush against the trailing chevron, with any leading label on the far left. */
    End
}
