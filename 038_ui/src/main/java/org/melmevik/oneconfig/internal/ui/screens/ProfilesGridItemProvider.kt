/*
 * Maps a grid index to a key by applying key to that list item.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class ProfilesGridItemProvider(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
