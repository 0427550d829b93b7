package org.melmevik.design.ui.components

import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Default size and spacing for toggle rows.
 */
@ExperimentalDesignUiApi
object ToggleRowDefaults {
    val size = ControlSize.Large
    /**
     * Matches contentSpacing, so edges and inner gaps stay even.
     */
    val horizontalPadding = 12.dp
    val verticalPadding = 6.dp
    val contentSpacing = 12.dp
}
