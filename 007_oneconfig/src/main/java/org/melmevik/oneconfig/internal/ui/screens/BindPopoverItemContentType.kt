/*
 * Maps a list index to its item's content type for a lazy list.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal class BindPopoverItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
