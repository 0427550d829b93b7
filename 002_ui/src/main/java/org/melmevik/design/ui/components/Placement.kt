/*
 * Lists eight positions: three below, three above, and two beside.
 */
package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** [Start]/[End] mirror under RTL. */
@ExperimentalDesignUiApi
enum class Placement {
    BelowStart,
    BelowCenter,
    BelowEnd,
    AboveStart,
    AboveCenter,
    AboveEnd,
    /**
     * These two side positions have no above or below part.
     */
    Start,
    End,
}
