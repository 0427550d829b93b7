/*
 * Turns a lazy-list index into the key computed from the item at that index.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

private class SidebarItemKey(
    private val key: Function1<Triple<String?, String, Int>, Any>,
    private val items: List<Triple<String?, String, Int>>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key(items[index])
}
