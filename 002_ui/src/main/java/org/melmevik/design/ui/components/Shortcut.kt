package org.melmevik.design.ui.components

import androidx.compose.runtime.Immutable
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** A single keyboard shortcut and the inputs that should be shown to the user. */
@ExperimentalDesignUiApi
@Immutable
class Shortcut(val description: String, val inputs: List<ShortcutInput>) {
    /**
     * Each key string becomes one Key cap, in order; passing no keys gives an empty input list.
     */
    constructor(description: String, vararg keys: String) : this(description, keys.map { ShortcutInput.Key(it) })
}
