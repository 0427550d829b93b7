package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Selected-state painting for item-collection components.
 */
@ExperimentalDesignUiApi
public enum class ItemSelectionStyle {
    /** Solid accent pill. */
    Accent,

    /** Accent color as a tint over the item. */
    Tint,

    /** Translucent accent pill. */
    Translucent,
}
