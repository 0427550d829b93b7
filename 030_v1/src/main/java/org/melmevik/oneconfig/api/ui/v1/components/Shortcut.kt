package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Immutable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.Shortcut].
 * This will be removed in a later release.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.Shortcut. This will be removed in a later release.",
    replaceWith = ReplaceWith("Shortcut", "org.melmevik.design.ui.components.Shortcut"))
@ExperimentalOneConfigUiApi
@Immutable
public class Shortcut(
    public val description: String,
    public val inputs: List<ShortcutInput>,
) {
    /**
     * Each string becomes a ShortcutInput.Key in the same order. For example, ("Save", "Ctrl",
     * "S") gives two Key inputs, and no keys gives an empty list.
     */
    public constructor(description: String, vararg keys: String) : this(
        description,
        keys.map { ShortcutInput.Key(it) },
    )
}
