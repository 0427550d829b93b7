/*
 * Counts composed backdrop-blur callers: each Register call adds one while its DisposableEffect is
 * in the composition and removes it on disposal.
 */
package org.melmevik.design.ui.internal.components

import androidx.compose.runtime.Composable

/** Process-wide refcount of live `Modifier.backdropBlur(...)` users (see `BackdropBlur.kt`). */
internal object BackdropUsers {
    @Volatile
    var count: Int = 0
        private set

    @Composable
    internal fun Register() {
        androidx.compose.runtime.DisposableEffect(Unit) {
            count++
            onDispose { count-- }
        }
    }
}
