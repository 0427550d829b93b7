package org.melmevik.oneconfig.internal.ui.components.settings

import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry

/**
 * A read-only [List] whose entries are computed on first access and then cached.
 *
 * Equality and hash code are identity-based, so comparing the wrapper never forces the
 * computation.
 */
internal class DeferredMenuEntries(compute: () -> List<MenuEntry>) : AbstractList<MenuEntry>() {

    /**
     * This lazy is unsynchronized, so the first read from several threads at once may run compute
     * more than once.
     */
    private val entries by lazy(LazyThreadSafetyMode.NONE, compute)

    override val size: Int
        get() = entries.size

    override fun get(index: Int): MenuEntry = entries[index]

    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = System.identityHashCode(this)
}
