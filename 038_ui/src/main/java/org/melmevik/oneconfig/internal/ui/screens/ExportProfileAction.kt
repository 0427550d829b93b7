/*
 * Binds a profile to the export callback as a no-argument action.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class ExportProfileAction(private val onExport: (UiProfile) -> Unit, private val profile: UiProfile) :
    () -> Unit {
    override fun invoke() {
        onExport(profile)
    }
}
