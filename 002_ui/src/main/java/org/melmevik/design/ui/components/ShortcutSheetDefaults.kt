/*
 * Fixed sizes, divider opacity and the title text used to lay out the shortcut sheet.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Layout defaults for [ShortcutSheet]. */
@ExperimentalDesignUiApi
object ShortcutSheetDefaults {
    val rowMinHeight: Dp = 46.dp
    val compactKeyHeight: Dp = 18.dp
    val dialogWidth: Dp = 820.dp
    @JvmField
    val dividerAlpha: Float = 0.5f

    /**
     * A getter, so the string is looked up on every read rather than stored once.
     */
    val title: String
        get() = layoutString("oneconfig.ui.shortcuts.title", "Keyboard shortcuts")
}
