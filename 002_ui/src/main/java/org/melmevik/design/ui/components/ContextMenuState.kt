package org.melmevik.design.ui.components

import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.ui.geometry.Offset
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * A handle for showing and closing a context menu popup through a [ContextMenuHostState].
 *
 * [open] takes the position in window coordinates; [close] dismisses the menu if it belongs to
 * this state.
 *
 * Without a host the state has nothing to drive: [open] logs and does nothing.
 *
 * @param host the host that shows the menu, or `null` when there is none.
 */
@ExperimentalDesignUiApi
class ContextMenuState internal constructor(
    private val host: ContextMenuHostState?,
) {
    /** Whether this state's own menu is the one currently open. */
    val isOpen: Boolean get() = host?.open?.owner === this

    /** The composition locals handed to the opened menu, or `null` when none were captured. */
    internal var locals: CompositionLocalContext? = null
    /**
     * Read when a menu opens. Changing it later leaves an already shown menu as it was.
     */
    internal var popupSounds: Boolean = false

    /**
     * Shows [entries] in a popup anchored at [at] (window coordinates). A no-op when [entries] is
     * empty or without a host, in which case this logs the missing host.
     */
    fun open(at: Offset, entries: List<MenuEntry>) {
        // The missing host is reported before the empty check, so even an empty open logs it.
        val host = host ?: run {
            logMissingHost()
            return
        }
        if (entries.isEmpty()) return
        // This state is recorded as owner. isOpen and close() compare by identity, so another
        // state's menu is never closed from here.
        host.show(OpenContextMenu(at.round(), entries, this, null, locals, popupSounds = popupSounds))
    }

    /** Dismisses this menu if it is the one open. */
    fun close() {
        val host = host ?: return
        host.open?.takeIf { it.owner === this }?.let { host.close(it) }
    }
}
