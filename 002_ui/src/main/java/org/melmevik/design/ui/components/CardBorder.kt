package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * How [PolyCard]'s frame stroke is drawn.
 */
@ExperimentalDesignUiApi
enum class CardBorder {
    /** A diagonal gradient stroke. */
    Gradient,

    /** A flat, solid stroke. */
    Solid,

    /** No stroke at all. */
    None,
}
