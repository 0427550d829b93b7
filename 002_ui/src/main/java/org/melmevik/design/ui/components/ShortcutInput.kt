package org.melmevik.design.ui.components

import androidx.compose.runtime.Immutable
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Visual representation of part of a shortcut. */
@ExperimentalDesignUiApi
sealed interface ShortcutInput {
    /** One keyboard key cap. */
    @Immutable
    class Key(val label: String) : ShortcutInput

    /** Arrow-key cluster. */
    object Arrows : ShortcutInput

    /** Mouse gesture with a label. */
    @Immutable
    class Mouse(val gesture: MouseGesture, val label: String) : ShortcutInput

    /** Custom non-key text. */
    @Immutable
    class Label(val text: String) : ShortcutInput
}
