/*
 * Binds one profile to the rename callback, so callers pass only the new name plus success and
 * error callbacks.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class RenameProfileAction(
    private val onRename: (UiProfile, String, () -> Unit, (String) -> Unit) -> Unit,
    private val profile: UiProfile,
) : (String, () -> Unit, (String) -> Unit) -> Unit {
    override fun invoke(newName: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        onRename(profile, newName, onSuccess, onError)
    }
}
