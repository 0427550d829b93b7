/*
 * Exposes a read-only list whose menu entries come from the given function on first size or
 * element access, then are reused.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import org.melmevik.design.ui.components.MenuEntry

/**
 * A list that defers value computation until it is first accessed
 */
class DeferredMenuEntries(compute: () -> List<MenuEntry>) : AbstractList<MenuEntry>() {
    /**
     * NONE mode takes no lock, so compute runs only once when the list is used from one thread.
     */
    private val entries by lazy(mode = LazyThreadSafetyMode.NONE, compute)

    override val size: Int
        get() = entries.size

    override fun get(index: Int): MenuEntry {
        return entries[index]
    }

    /**
     * Identity equality lets comparisons skip forcing the entries to be computed.
     */
    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        return System.identityHashCode(this)
    }
}
