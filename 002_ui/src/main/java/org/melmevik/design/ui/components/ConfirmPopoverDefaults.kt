/*
 * Fixed dp sizes that ConfirmPopover and AnchoredConfirm take as their default width, inset,
 * spacing and anchor gap.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Measurements for the confirm popover.
 */
@ExperimentalDesignUiApi
object ConfirmPopoverDefaults {

    /** The popover's width. */
    val Width: Dp = 280.dp

    val Padding: PaddingValues = PaddingValues(12.dp)
    val Spacing: Dp = 10.dp

    /**
     * AnchoredConfirm passes this to AnchoredPopup as the space between the anchor and the
     * popover.
     */
    val Gap: Dp = 6.dp
}
