package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.ShortcutSheetDensity].
 * This will be removed in a later release.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ShortcutSheetDensity. This will be removed in a later release.",
    replaceWith = ReplaceWith("ShortcutSheetDensity", "org.melmevik.design.ui.components.ShortcutSheetDensity"))
/**
 * Declaration order sets the ordinals: Comfortable is 0 and Compact is 1. Reordering changes
 * ordinal and compareTo results.
 */
@ExperimentalOneConfigUiApi
public enum class ShortcutSheetDensity { Comfortable, Compact }
