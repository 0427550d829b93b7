/*
 * Visual variants a badge can take; this enum holds only the names, with no values or behavior.
 */
package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
enum class BadgeStyle {
    Tint,
    Solid,
    Hairline,
    Tab,
}
