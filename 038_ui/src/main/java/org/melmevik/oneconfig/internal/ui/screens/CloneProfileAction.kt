/*
 * Binds one profile to the clone callback, so callers pass only the new name plus success and
 * error callbacks.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class CloneProfileAction(
    private val onClone: (UiProfile, String, () -> Unit, (String) -> Unit) -> Unit,
    private val profile: UiProfile,
) : (String, () -> Unit, (String) -> Unit) -> Unit {
    override fun invoke(newName: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        onClone(profile, newName, onSuccess, onError)
    }
}
