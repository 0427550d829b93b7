/*
 * Fixed dotted key strings for the item list's title, search box, empty state and unavailable
 * states, all under one shared prefix.
 */
package org.melmevik.oneconfig.internal.ui.components.item

object ItemStrings {
    const val Title: String = "oneconfig.itemlist.title"
    const val Search: String = "oneconfig.itemlist.search"
    const val Empty: String = "oneconfig.itemlist.empty"
    const val Unavailable: String = "oneconfig.itemlist.unavailable"
    const val CatalogUnavailable: String = "oneconfig.itemlist.catalog_unavailable"
}
