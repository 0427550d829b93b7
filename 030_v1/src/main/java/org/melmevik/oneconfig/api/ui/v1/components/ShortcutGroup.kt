package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Immutable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.ShortcutGroup].
 * This will be removed in a later release.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ShortcutGroup. This will be removed in a later release.",
    replaceWith = ReplaceWith("ShortcutGroup", "org.melmevik.design.ui.components.ShortcutGroup"))
/**
 * The title may be null. Compose treats this class as immutable, so changing the passed list
 * afterwards may not trigger recomposition.
 */
@ExperimentalOneConfigUiApi
@Immutable
public class ShortcutGroup(public val title: String?, public val shortcuts: List<Shortcut>)
