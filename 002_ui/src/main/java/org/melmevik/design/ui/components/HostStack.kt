package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf

/**
 * Tracks the host slots registered for each screen owner.
 */
class HostStack(
    /** Called with an owner once no registered host holds it anymore. */
    private val onOwnerGone: (Any) -> Unit,
) {

    private class Entry(val slot: HostSlot, val fallback: Boolean, val depth: Int)

    /** In registration order, so the latest registered host at equal depth wins the slot. */
    private val entries = mutableStateListOf<Entry>()

    @Composable
    fun rememberSlot(fallback: Boolean, depth: Int, owner: Any?): HostSlot {
        /**
         * A new owner gives a new slot with a new identity.
         */
        val slot = remember(owner) { HostSlot(owner) }
        /**
         * Changing fallback or depth removes the old entry and appends a new one, so it becomes
         * the latest.
         */
        DisposableEffect(slot, fallback, depth) {
            val entry = Entry(slot, fallback, depth)
            entries += entry
            onDispose {
                entries -= entry
                // Only report the owner gone once no remaining host holds it.
                slot.owner?.takeIf { !hosts(it) }?.let(onOwnerGone)
            }
        }
        return slot
    }

    fun hosts(owner: Any?): Boolean = owner != null && entries.any { it.slot.owner === owner }

    /**
     * A slot is active when it belongs to the current screen and is the latest of the
     * deepest entries, preferring non-fallback entries over fallback ones.
     */
    fun isActive(slot: HostSlot): Boolean {
        val screen = currentScreen() ?: return false
        if (slot.owner !== screen) return false
        val contenders = entries.filter { it.slot.owner === screen }
        // Fallback entries compete only when the screen has no non-fallback entry.
        val pool = contenders.filterNot { it.fallback }.ifEmpty { contenders }
        val maxDepth = pool.maxOfOrNull { it.depth } ?: return false
        // Among the deepest entries, the last registered one wins. For depths [1, 2, 2] the third
        // entry is active.
        return pool.lastOrNull { it.depth == maxDepth }?.slot === slot
    }
}
