package org.melmevik.oneconfig.api.ui.v1.internal.compat

// Read-only view that maps each element of the source list on access.
internal class MappedList<S, T>(
    private val source: List<S>,
    private val map: (S) -> T,
) : AbstractList<T>() {
    override val size: Int get() = source.size
    /**
     * The map runs on every get with no caching. Size follows the source.
     */
    override fun get(index: Int): T = map(source[index])
}
