/*
 * A key function that returns null for every item.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal object BindPopoverNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
