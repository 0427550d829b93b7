/*
 * Holds one shared composable lambda that emits an empty 6dp-tall Box as a lazy-list item for
 * vertical spacing.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("unused")
internal object ComposableSingletonsCommandPalette {
    /**
     * Stored as an object val, so every caller reuses the same lambda instance.
     */
    val commandPaletteItem: @Composable LazyItemScope.() -> Unit = {
        // 6dp spacer item
        Box(Modifier.height(6.dp))
    }
}
