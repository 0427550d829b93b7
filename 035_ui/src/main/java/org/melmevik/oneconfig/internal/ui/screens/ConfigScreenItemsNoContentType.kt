/*
 * Content-type function that returns null for every argument, whatever its type.
 */
package org.melmevik.oneconfig.internal.ui.screens

private object ConfigScreenItemsNoContentType : (Any) -> Nothing? {
    override fun invoke(p1: Any): Nothing? = null
}
