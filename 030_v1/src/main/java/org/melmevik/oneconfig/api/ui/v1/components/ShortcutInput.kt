package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Immutable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.ShortcutInput].
 * This will be removed in a later release.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ShortcutInput. This will be removed in a later release.",
    replaceWith = ReplaceWith("ShortcutInput", "org.melmevik.design.ui.components.ShortcutInput"))
/**
 * Being sealed lets a when over Key, Arrows, Mouse and Label be exhaustive. Adding a subtype
 * breaks such whens.
 */
@ExperimentalOneConfigUiApi
public sealed interface ShortcutInput {
    @Immutable
    public class Key(public val label: String) : ShortcutInput
    /**
     * Arrows carries no data, so one shared instance serves everywhere.
     */
    public object Arrows : ShortcutInput
    @Immutable
    public class Mouse(public val gesture: MouseGesture, public val label: String) : ShortcutInput
    @Immutable
    public class Label(public val text: String) : ShortcutInput
}
