/*
 * Content-type function that ignores its argument and gives null for every item.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

private object SidebarNoContentType : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
