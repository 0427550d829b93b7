// Replaces the render library org.melmevik.compose (not in the tree, not served): the stack of things a "back"
// press (Escape) closes, innermost (last pushed) first.
package org.melmevik.compose.host

import java.util.concurrent.CopyOnWriteArrayList

object BackStack {
    private val entries = CopyOnWriteArrayList<() -> Unit>()

    fun push(entry: () -> Unit) {
        entries += entry
    }

    fun remove(entry: () -> Unit) {
        entries.remove(entry)
    }

    /** Runs the innermost entry; false when the stack is empty, so the press goes on to the screen. */
    fun dispatch(): Boolean {
        val top = entries.lastOrNull() ?: return false
        top()
        return true
    }
}
