/*
 * Badge dimensions in dp: the height of the Tab style, the icon size and the hairline border
 * width.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Shared badge tokens. */
@ExperimentalDesignUiApi
object BadgeDefaults {
    val tabHeight = 21.dp
    val iconSize = 12.dp
    val hairlineWidth = 1.dp
}
