package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Returns a callback; the import starts only when it is invoked.
 */
private fun importProfileAction(scope: CoroutineScope, busy: MutableState<Boolean>, busyInstant: MutableState<Boolean>, profiles: MutableState<List<UiProfile>>): () -> Unit = {
    importProfile(scope, busy, busyInstant, profiles)
}
