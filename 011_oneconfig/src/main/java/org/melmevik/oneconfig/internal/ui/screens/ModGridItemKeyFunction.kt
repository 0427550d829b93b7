/*
 * Adapts a key function of index and entry to the grid's index-only form by looking up items.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.api.ModGridEntry

private class ModGridItemKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<ModGridEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
