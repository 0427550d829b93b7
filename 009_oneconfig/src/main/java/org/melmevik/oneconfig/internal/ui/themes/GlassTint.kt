package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Session-scoped Glass tint mode ([CLEAR], [STAINED] or [BIOME]). Kept apart from
 * [PaletteAccent]'s encoded state and not persisted: it starts as [CLEAR] on every launch.
 */
object GlassTint {
    const val CLEAR = 0
    const val STAINED = 1
    const val BIOME = 2

    /**
     * JvmStatic exposes the accessors statically to Java; being Compose state, reads during
     * composition recompose on change.
     */
    @JvmStatic
    var mode by mutableIntStateOf(CLEAR)
}
