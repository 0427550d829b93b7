/*
 * Binds a profile to the open callback as a no-argument action.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class OpenProfileAction(private val onOpen: (UiProfile) -> Unit, private val profile: UiProfile) :
    () -> Unit {
    override fun invoke() {
        onOpen(profile)
    }
}
