/*
 * Holds fixed sizes and a count limit as Select defaults; the horizontal padding is reused from
 * the regular-size field defaults.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@ExperimentalOneConfigUiApi
object SelectDefaults {
    val minWidth: Dp = 160.dp
    val horizontalPadding: Dp = FieldDefaults.horizontalPadding(ControlSize.Regular)
    val leadingLabelSpacing: Dp = 6.dp
    const val MAX_NAMED = 2
}
