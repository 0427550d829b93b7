/*
 * Semantic color roles for badges, from Neutral to Danger; this enum holds only the names.
 */
package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
enum class BadgeTone {
    Neutral,
    Accent,
    Success,
    Warning,
    Danger,
}
