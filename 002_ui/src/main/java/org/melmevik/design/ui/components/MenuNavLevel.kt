package org.melmevik.design.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * One level of a menu's hover and keyboard navigation; parent is null for the top level.
 */
class MenuNavLevel(val controller: MenuNavController, val parent: MenuNavLevel?) {
    private val registered = mutableListOf<MenuNavItem>()
    /**
     * Only ever grows, so each row's seq is unique within the level and breaks position ties in
     * registration order.
     */
    private var nextSeq = 0

    // Snapshot-backed navigation state, so composables reading it recompose when it changes.
    var highlighted by mutableStateOf<MenuNavItem?>(null)
    var openChild by mutableStateOf<MenuNavItem?>(null)

    // `hoverIntent` is the row the cursor was last hovering or that was last opened.
    var hoverIntent by mutableStateOf<MenuNavItem?>(null)

    /**
     * The level of the popup currently composed under this one; SubmenuPopupDisposable clears it
     * when that popup goes.
     */
    var child: MenuNavLevel? = null

    fun register(item: MenuNavItem) {
        item.seq = nextSeq++
        registered.add(item)
    }

    // A row leaving the tree takes any of its recorded state with it.
    fun unregister(item: MenuNavItem) {
        registered.remove(item)
        if (highlighted == item) highlighted = null
        if (openChild == item) openChild = null
        if (hoverIntent == item) hoverIntent = null
    }

    /**
     * The level's rows in keyboard navigation order: positional (top, then left, then registration order) when
     * every row is placed, registration order otherwise. Rebuilt per call.
     */
    fun ordered(): List<MenuNavItem> =
        // Positional only when every registered row is placed otherwise a prefix-only sort would let one
        // fast measured row jump the rest.
        if (registered.all { it.top != UNPLACED }) registered.sortedWith(compareBy({ it.top }, { it.left }, { it.seq })) else registered.sortedBy { it.seq }

    /** [level] is this level or one of its descendants. */
    fun contains(level: MenuNavLevel): Boolean = generateSequence(level) { it.parent }.any { it == this }

    fun hover(item: MenuNavItem) {
        controller.active = this
        highlighted = item
        hoverIntent = item
        // Keep the opener rows up the chain highlighted while the cursor is inside this popup.
        parent?.holdOpen()
    }

    fun unhover(item: MenuNavItem) {
        // Don't clear the row that actually owns the open popup.
        if (highlighted == item && openChild != item) highlighted = null
    }

    /**
     * While the cursor sits anywhere in this menu's open popup subtree, keep its opener row
     * highlighted, all the way up the hierarchy.
     */
    private fun holdOpen() {
        val open = openChild ?: return
        highlighted = open
        hoverIntent = open
        parent?.holdOpen()
    }

    /**
     * Opens [item]'s submenu. When it is already open for that row with a child level, only highlights the
     * child's first row if [focusFirst] is set.
     */
    fun open(item: MenuNavItem, focusFirst: Boolean) {
        val existing = child
        // A different row, or an open row whose child level isn't composed yet, needs a fresh
        // open; focusFirstOf records the first-row request on the controller.
        if (openChild != item || existing == null) {
            controller.focusFirstOf = if (focusFirst) item else null
            highlighted = item
            hoverIntent = item
            openChild = item
            controller.active = this
        } else if (focusFirst) {
            // Already open with its level present, so focus moves into it directly.
            existing.highlightFirst()
        }
    }

    /**
     * Opens [item]'s submenu, or closes it when it is already open.
     */
    fun toggle(item: MenuNavItem, focusFirst: Boolean) {
        if (openChild == item) closeChild() else open(item, focusFirst)
    }

    /**
     * Closes this level's open child. The opener row stays highlighted and this level becomes active.
     */
    fun closeChild() {
        val open = openChild ?: return
        openChild = null
        highlighted = open
        hoverIntent = open
        controller.active = this
    }

    /** The deepest level with an open popup chain under this one (this one when nothing's open). */
    fun deepestOpen(): MenuNavLevel {
        val c = child
        // An open row whose level isn't composed yet stops the descent here.
        return if (openChild == null || c == null) this else c.deepestOpen()
    }

    /**
     * Makes this level active with its first row highlighted, and asks that row to reveal itself.
     */
    fun highlightFirst() {
        val first = ordered().firstOrNull()
        highlighted = first
        controller.active = this
        // Incrementing changes the value even when the same row is asked again.
        first?.let { it.revealRequest++ }
    }

    /**
     * Keyboard selection: makes this level active and highlights [item], clearing the hover intent.
     */
    fun select(item: MenuNavItem?) {
        controller.active = this
        // With no item, only activity moves here; the highlight and intent are left as they were.
        if (item == null) return
        highlighted = item
        hoverIntent = null
        // Moving the highlight off the opener row closes its submenu.
        if (openChild != null && openChild != item) openChild = null
        // Ask the selected row to reveal itself.
        item.revealRequest++
    }
}
