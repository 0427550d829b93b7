/*
 * Gives each grid index a content type: "header" for header entries and "card" for all other
 * entries.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.api.ModGridEntry

class ModGridContentTypeFunction(
    private val items: List<ModGridEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = if (items[index] is ModGridEntry.Header) "header" else "card"
}
