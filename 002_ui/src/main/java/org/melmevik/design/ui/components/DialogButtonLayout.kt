package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Defines how the action buttons in a dialog's footer row are laid out.
 *
 * [End] right-aligns [ControlStyle] controls at the end of the line. [Fill] gives equal weight to every button.
 *
 * These are layout styles; [ControlStyle] is the button style, and it controls shape, colors, and interactions.
 */
@ExperimentalDesignUiApi
public enum class DialogButtonLayout {
    /** Buttons sit at the end of a flexible-spacer row. */
    End,

    /**
     * Buttons evenly fill the action row. Best for equal-weight decisions (Replace / Cancel / Keep).
     * */
    Fill,
}
