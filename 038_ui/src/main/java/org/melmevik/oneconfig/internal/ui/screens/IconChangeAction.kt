/*
 * Binds one profile to the icon-change callback, so callers pass only the icon string plus success
 * and error callbacks.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class IconChangeAction(
    private val onIconChange: (UiProfile, String, () -> Unit, (String) -> Unit) -> Unit,
    private val profile: UiProfile,
) : (String, () -> Unit, (String) -> Unit) -> Unit {
    override fun invoke(icon: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        onIconChange(profile, icon, onSuccess, onError)
    }
}
