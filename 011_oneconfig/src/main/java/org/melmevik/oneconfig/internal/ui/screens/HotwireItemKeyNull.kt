/*
 * A key function that ignores its argument and always returns null.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal object HotwireItemKeyNull : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
