package org.melmevik.design.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Holds the open context menu and the press currently claiming a menu. Only one menu is open at
 * a time, so opening one replaces any previous.
 */
class ContextMenuHostState {
    /** The menu currently open, or `null` when closed. */
    var open: OpenContextMenu? by mutableStateOf(null)
        private set

    /**
     * One claim slot. A later claim replaces key, menu and callback together, so only the latest
     * press can commit.
     */
    private var pendingKey: PressKey? = null
    private var pendingMenu: OpenContextMenu? = null
    private var pendingOpened: (() -> Unit)? = null

    fun show(menu: OpenContextMenu) {
        open = menu
    }

    fun close(menu: OpenContextMenu) {
        // Ignoring any menu but the current one stops a stale handle from closing a newer menu,
        // and onClosed runs at most once per opening.
        if (open != menu) return
        open = null
        menu.onClosed?.invoke()
    }

    /** Whether the press [key] holds the pending claim. */
    fun isPending(key: PressKey): Boolean = pendingKey == key

    /** Records the menu [key] wants to open once it commits. */
    fun claim(key: PressKey, menu: OpenContextMenu, onOpened: (() -> Unit)?) {
        pendingKey = key
        pendingMenu = menu
        pendingOpened = onOpened
    }

    /** Opens the claimed menu if [key] still holds the claim. */
    fun commit(key: PressKey) {
        if (pendingKey != key) return
        val menu = pendingMenu
        val opened = pendingOpened
        // The claim is cleared before the menu shows and onOpened runs, so a commit made from
        // inside onOpened finds no claim.
        pendingKey = null
        pendingMenu = null
        pendingOpened = null
        if (menu != null) {
            show(menu)
            opened?.invoke()
        }
    }
}
