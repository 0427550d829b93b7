/*
 * There are six placements, above or below the anchor, each aligned at start, centre or end.
 */
package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Preferred position for a tooltip.
 */
@ExperimentalDesignUiApi
enum class TooltipPlacement {
    AboveCenter, AboveStart, AboveEnd,
    BelowCenter, BelowStart, BelowEnd,
}
