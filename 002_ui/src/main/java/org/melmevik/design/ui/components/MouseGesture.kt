package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * A kind of pointer gesture.
 */
@ExperimentalDesignUiApi
enum class MouseGesture {
    Click,

    Drag,

    Hover,
}
