/*
 * Item catalog contract; loadIcon by default calls icon(id) and passes the result to its callback
 * at once.
 */
package org.melmevik.oneconfig.internal.ui.components.item

interface ItemCatalogService {
    fun items(): List<ItemDescriptor>

    fun icon(id: String): ItemIconData?

    fun loadIcon(id: String, onLoaded: (ItemIconData?) -> Unit) = onLoaded(icon(id))
}
