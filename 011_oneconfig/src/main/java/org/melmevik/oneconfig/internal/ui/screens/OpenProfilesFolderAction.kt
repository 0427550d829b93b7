package org.melmevik.oneconfig.internal.ui.screens

import kotlinx.coroutines.CoroutineScope

/**
 * Defers opening the folder until the returned callback is invoked.
 */
private fun openProfilesFolderAction(scope: CoroutineScope): () -> Unit = {
    openProfilesFolder(scope)
}
