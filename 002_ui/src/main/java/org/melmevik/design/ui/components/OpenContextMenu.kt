package org.melmevik.design.ui.components

import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntOffset

/**
 * A plain class, so two menus with identical fields still compare unequal.
 */
class OpenContextMenu(
    val at: IntOffset,
    val entries: List<MenuEntry>,
    val owner: Any?,
    val onClosed: (() -> Unit)?,
    /** The consumer's composition locals, if any. */
    val locals: CompositionLocalContext? = null,
    /** Lazy source of the live entries, if any. */
    val source: State<() -> List<MenuEntry>>? = null,
    val popupSounds: Boolean = false,
)
