package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * The visual state of an input field. Drives the border colour.
 * A pure value, so it can be set explicitly (e.g. to preview [Invalid]) or derived (see [PolyField]).
 */
@ExperimentalDesignUiApi
enum class FieldState {
    /** Idle. The resting hairline border. */
    Rest,
    /** Pointer over the field, not focused. The border lifts to the secondary text tone. */
    Hovered,
    /** Text input is focused. The border uses the accent colour. */
    Focused,
    /** The value failed validation, or the caller flagged it. Error border. */
    Invalid;

    companion object {
        /**
         * Resolve the state from the signals a field observes: pointer hover, text focus and
         * validity. Validation failure wins over everything; focus beats hover.
         */
        @JvmStatic
        fun of(hovered: Boolean, focused: Boolean, invalid: Boolean = false): FieldState = when {
            // Branch order is the priority, so reordering changes which border wins. For example,
            // of(hovered = true, focused = true) gives Focused, and adding invalid = true gives
            // Invalid.
            invalid -> Invalid
            focused -> Focused
            hovered -> Hovered
            else -> Rest
        }
    }
}
