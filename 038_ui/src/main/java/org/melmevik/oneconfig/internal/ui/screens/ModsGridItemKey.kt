/*
 * Maps a grid index to its item's key through items[index].
 */
package org.melmevik.oneconfig.internal.ui.screens

internal class ModsGridItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
