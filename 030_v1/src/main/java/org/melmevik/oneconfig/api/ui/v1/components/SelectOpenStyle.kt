package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * How an open [Select] flags the field it was opened from.
 */
@ExperimentalOneConfigUiApi
enum class SelectOpenStyle {
    /** Theme-neutral: a subtle contrast fill. */
    Tint,

    /** Accent-tinted. */
    Accent
}
