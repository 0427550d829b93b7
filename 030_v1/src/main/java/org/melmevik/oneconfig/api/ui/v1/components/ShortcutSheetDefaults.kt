package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.ShortcutSheetDefaults].
 * This will be removed in a later release.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ShortcutSheetDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith("ShortcutSheetDefaults", "org.melmevik.design.ui.components.ShortcutSheetDefaults"))
@ExperimentalOneConfigUiApi
public object ShortcutSheetDefaults {
    /**
     * These getters read design-ui on every access, so they always follow its current values.
     */
    public val dialogWidth: Dp get() = org.melmevik.design.ui.components.ShortcutSheetDefaults.dialogWidth
    public val rowMinHeight: Dp get() = org.melmevik.design.ui.components.ShortcutSheetDefaults.rowMinHeight
    public val compactKeyHeight: Dp get() = org.melmevik.design.ui.components.ShortcutSheetDefaults.compactKeyHeight
    /**
     * This value is a fixed local constant that design-ui never supplies. Changing design-ui's
     * value will not change this one.
     */
    public const val dividerAlpha: Float = 0.5f
    public val title: String get() = org.melmevik.design.ui.components.ShortcutSheetDefaults.title
}
