package org.melmevik.design.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Row size of a menu entry. Declared from small to large, so a row can take the larger of its own
 * size and the menu's with maxOf.
 *
 * @property height minimum row height.
 * @property inset horizontal padding between the row's edge and its content; headings align to it.
 */
@ExperimentalDesignUiApi
enum class MenuItemSize(val height: Dp, val inset: Dp) {
    Compact(28.dp, 8.dp),
    Regular(34.dp, 10.dp),
}
