package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import java.awt.event.KeyEvent as AwtKeyEvent
import kotlin.math.abs

/** Keyboard navigation state for a menu surface and its submenus. */
internal class MenuNavController(private val surface: FocusRequester) {
    val root = MenuNavLevel(this, null)
    var active: MenuNavLevel = root

    var focusFirstOf: MenuNavItem? = null
    var probing: MenuNavLevel? = null
    var probed: MenuNavItem? = null

    private val typed = StringBuilder()
    private var typedAt = 0L

    fun onKey(event: KeyEvent, rtl: Boolean): Boolean {
        // Typed characters are checked before the key-down filter, because an AWT key-typed event
        // never arrives as KeyDown and would otherwise be dropped.
        typedChar(event)?.let { return typeAhead(it) }
        // Autorepeated key-downs are handled like any other key-down.
        if (event.type != KeyEventType.KeyDown || event.isCtrlPressed || event.isAltPressed || event.isMetaPressed) return false
        val level = active
        val forward = if (rtl) Key.DirectionLeft else Key.DirectionRight
        val backward = if (rtl) Key.DirectionRight else Key.DirectionLeft
        return when (event.key) {
            Key.DirectionDown -> stepRow(level, 1)
            Key.DirectionUp -> stepRow(level, -1)
            // The key is consumed even when the level has no items.
            Key.MoveHome, Key.PageUp -> level.select(level.ordered().firstOrNull()).let { true }
            Key.MoveEnd, Key.PageDown -> level.select(level.ordered().lastOrNull()).let { true }
            Key.Enter, Key.NumPadEnter -> activate(level)
            // While a type-ahead term is pending, the space belongs to the term, not to activation.
            Key.Spacebar -> if (typed.isNotEmpty() && System.currentTimeMillis() - typedAt <= 700L) true else activate(level)
            forward -> forward(level)
            backward -> back(level)
            Key.Escape -> {
                // Escape closes the deepest open submenu, not the active level. At the root, where
                // there is no parent, it returns false so the event can propagate.
                val parent = root.deepestOpen().parent ?: return false
                parent.closeChild()
                true
            }
            else -> false
        }
    }

    /** Focuses the surface and highlights [item] without opening anything. */
    fun focusRow(item: MenuNavItem): Boolean {
        // A requester that is not attached can throw, so that counts as refused focus. The item is
        // highlighted only once the surface holds focus.
        if (!runCatching { surface.requestFocus() }.getOrDefault(false)) return false
        item.level.select(item)
        return true
    }

    /**
     * Groups the level's items into rows: consecutive items with the same reported top form one row, in control order. Items with no reported top each form
     * their own row.
     */
    private fun rows(level: MenuNavLevel): List<List<MenuNavItem>> {
        val rows = ArrayList<MutableList<MenuNavItem>>()
        for (item in level.ordered()) {
            val last = rows.lastOrNull()
            // Int.MIN_VALUE marks an item with no reported top. Such an item is never merged into
            // the previous row.
            if (last != null && item.top != Int.MIN_VALUE && last.first().top == item.top) last.add(item) else rows += mutableListOf(item)
        }
        return rows
    }

    /** Moves the highlight to the next or previous row by [direction], wrapping around, choosing the item horizontally closest to the current one. */
    private fun stepRow(level: MenuNavLevel, direction: Int): Boolean {
        val rows = rows(level)
        if (rows.isEmpty()) return true
        val ref = level.highlighted
        val idx = rows.indexOfFirst { row -> row.any { it === ref } }
        if (idx < 0) {
            // Entering the level: pick the first or last row according to the key.
            val row = if (direction > 0) rows.first() else rows.last()
            level.select(row.first())
            return true
        } else {
            // mod wraps in both directions: with 3 rows, index 0 and direction -1 gives row 2.
            val row = rows[(idx + direction).mod(rows.size)]
            // On equal distance, minByOrNull keeps the first such item in control order.
            level.select(row.minByOrNull { abs(it.left - (ref?.left ?: 0)) })
            return true
        }
    }

    /** Moves one item inside the current row. False means there is no item in that direction within the row. */
    private fun stepInRow(level: MenuNavLevel, direction: Int): Boolean {
        val ref = level.highlighted ?: return false
        val row = rows(level).firstOrNull { r -> r.any { it === ref } } ?: return false
        val target = row.getOrNull(row.indexOf(ref) + direction) ?: return false
        level.select(target)
        return true
    }

    private fun forward(level: MenuNavLevel): Boolean {
        if (stepInRow(level, 1)) return true
        // Without a highlight the key is still consumed.
        val ref = level.highlighted ?: return true
        // Only an enabled item with a submenu opens; a disabled item stays inert.
        if (ref.hasSubmenu && ref.enabled) level.open(ref, keepFocus = true)
        return true
    }

    private fun back(level: MenuNavLevel): Boolean {
        if (stepInRow(level, -1)) return true
        // At the root there is no parent, so nothing closes, but the key is still consumed, unlike
        // Escape.
        level.parent?.closeChild()
        return true
    }

    private fun activate(level: MenuNavLevel): Boolean {
        val ref = level.highlighted ?: return true
        if (!ref.enabled) return true
        if (ref.hasSubmenu) level.open(ref, keepFocus = true) else ref.activate()
        return true
    }

    /**
     * The character, from the backing AWT key-typed event because a Compose KeyEvent carries none. Ctrl, alt and meta combinations are never type-ahead.
     */
    private fun typedChar(event: KeyEvent): Char? {
        val awt = event.awtEventOrNull ?: return null
        if (awt.id != AwtKeyEvent.KEY_TYPED) return null
        val c = awt.keyChar
        if (c == AwtKeyEvent.CHAR_UNDEFINED || c.isISOControl()) return null
        if (event.isCtrlPressed || event.isAltPressed || event.isMetaPressed) return null
        return c
    }

    /**
     * Menu type-ahead: keystrokes arriving within 700 ms of each other accumulate into one search term, a longer pause discards it. A whitespace character that
     * would open the term is left unconsumed.
     */
    private fun typeAhead(c: Char): Boolean {
        val now = System.currentTimeMillis()
        if (now - typedAt > 700L) typed.clear()
        // A space typed with no term pending returns false, leaving the Spacebar key-down to
        // activate the item.
        if (typed.isEmpty() && c.isWhitespace()) return false
        typedAt = now
        typed.append(c)
        val level = active
        val ordered = level.ordered()
        if (ordered.isEmpty()) return true
        // A term of one repeated letter cycles through the items starting with that letter, beginning after the highlighted item; any other term is searched
        // from the highlighted item itself so it keeps matching while the term grows.
        val repeat = typed.all { it.equals(typed[0], ignoreCase = true) }
        val term = if (repeat) typed[0].toString() else typed.toString()
        // If item 2 is highlighted, a repeated letter starts at 3 and a growing term at 2. With no
        // highlight, both start at 0.
        val start = ordered.indexOfFirst { it === level.highlighted }.let { if (!repeat && it >= 0) it else it + 1 }
        // Each item is tried once, wrapping past the end. With no match, the highlight stays where
        // it is.
        val match = (0 until ordered.size)
            .map { ordered[(start + it).mod(ordered.size)] }
            .firstOrNull { it.label.trimStart().startsWith(term, ignoreCase = true) }
        match?.let { level.select(it) }
        return true
    }
}
