package org.melmevik.oneconfig.internal.ui.components.item

/**
 * Grid `contentType:` selector by index: applies the content-type function to `items[index]`.
 */
class ItemGridContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
