/*
 * Binds a profile to the delete callback as a no-argument action.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class DeleteProfileAction(private val onDelete: (UiProfile) -> Unit, private val profile: UiProfile) :
    () -> Unit {
    override fun invoke() {
        onDelete(profile)
    }
}
