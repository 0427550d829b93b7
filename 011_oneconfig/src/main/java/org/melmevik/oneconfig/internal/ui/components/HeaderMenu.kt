package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import org.melmevik.design.ui.components.MenuEntry

/**
 * Registers header menu [entries] with [HeaderMenus] for the current navigation entry while this
 * composable is in the composition.
 */
@Composable
internal fun HeaderMenu(entries: () -> List<MenuEntry>) {
    // This is null when the owner is not a back-stack entry, and the menus are then registered
    // under null.
    val entryId = (LocalLifecycleOwner.current as? NavBackStackEntry)?.id
    // Always read the latest lambda, so a recomposition with new entries needs no re-registration.
    val latest by rememberUpdatedState(entries)
    // A new entry id disposes the old registration before registering again.
    DisposableEffect(entryId) {
        // The token lets unregister remove only this registration.
        val token = HeaderMenus.register(entryId) { latest() }
        onDispose { HeaderMenus.unregister(token) }
    }
}
