/*
 * Binds a profile to the favorite callback as a no-argument action.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class FavoriteProfileAction(private val onFavorite: (UiProfile) -> Unit, private val profile: UiProfile) :
    () -> Unit {
    override fun invoke() {
        onFavorite(profile)
    }
}
