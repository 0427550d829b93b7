package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry

/**
 * Registers [entries] with [HeaderMenus] under the id of the current [NavBackStackEntry], taken
 * from [LocalLifecycleOwner] (`null` if the lifecycle owner isn't a back stack entry). The
 * registration lasts while this composable is in composition and is removed on dispose; the
 * latest [entries] lambda is always the one that gets invoked.
 */
@Composable
fun HeaderMenu(entries: () -> List<MenuEntry>) {
    val backStackEntry = LocalLifecycleOwner.current as? NavBackStackEntry
    val entryId = backStackEntry?.id
    // Read through rememberUpdatedState so a new lambda on recomposition doesn't restart the
    // effect and re-register.
    val latestEntries by rememberUpdatedState(entries)

    // Keyed on the entry id: moving to another back stack entry drops the old slot and registers
    // under the new id.
    DisposableEffect(entryId) {
        val token = HeaderMenus.register(entryId) { latestEntries() }
        onDispose {
            HeaderMenus.unregister(token)
        }
    }
}
