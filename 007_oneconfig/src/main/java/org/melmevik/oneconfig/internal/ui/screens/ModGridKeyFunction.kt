/*
 * Supplies grid item keys by passing each index and its entry to the given key lambda.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.api.ModGridEntry

class ModGridKeyFunction(
    private val key: (Int, ModGridEntry) -> Any,
    private val items: List<ModGridEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
