package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * How the radial menu is being operated.
 */
@ExperimentalDesignUiApi
enum class RadialMenuInput {

    /**
     * Points at a slot with the cursor; Esc cancels.
     */
    Pointer,

    /**
     * Steers into a slot; right click cancels.
     */
    Steered,
}
