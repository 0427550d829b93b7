/*
 * Maps a list index to its item's key for a lazy list.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal class BindPopoverItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
