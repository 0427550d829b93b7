/*
 * Single-method hook that maps a mod id and current icon to an icon or null.
 */
package org.melmevik.oneconfig.api.ui.v1

@ExperimentalOneConfigUiApi
fun interface ModCardIconProvider {
    fun iconFor(modId: String, defaultIcon: String?): String?
}
