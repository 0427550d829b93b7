/*
 * Turns a per-item content-type function into an index-based one via items[index].
 */
package org.melmevik.oneconfig.internal.ui.screens

internal class ModsGridItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
