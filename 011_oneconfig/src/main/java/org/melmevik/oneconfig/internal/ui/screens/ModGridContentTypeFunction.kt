/*
 * Gives each grid index a content type, "header" for headers and "card" otherwise, so compositions
 * are reused by kind.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.api.ModGridEntry

private class ModGridContentTypeFunction(
    private val items: List<ModGridEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any =
        if (items[index] is ModGridEntry.Header) "header" else "card"
}
