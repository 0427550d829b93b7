/*
 * Click handler that calls onMod with the mod id it was built with, which may be null.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

internal class SidebarModClick(
    private val onMod: (String?) -> Unit,
    private val modId: String?
) : Function0<kotlin.Unit> {
    override fun invoke() {
        onMod(modId)
    }
}
