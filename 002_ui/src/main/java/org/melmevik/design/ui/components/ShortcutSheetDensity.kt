package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Visual density for [ShortcutSheet] rows and key caps. */
@ExperimentalDesignUiApi
enum class ShortcutSheetDensity {
    /**
     * Declaration order fixes the ordinal values, with Comfortable first.
     */
    Comfortable,
    Compact,
}
