package org.melmevik.oneconfig.internal.ui.components.item

/**
 * Grid `key:` selector by index: applies the item key function to `items[index]`.
 */
class ItemGridKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, and the key function must give unique keys.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
