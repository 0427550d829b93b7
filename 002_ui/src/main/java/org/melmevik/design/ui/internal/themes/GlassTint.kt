package org.melmevik.design.ui.internal.themes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Glass panel tint.
 *
 * - [CLEAR]: neutral see-through glass (default).
 * - [STAINED]: per-theme tint.
 * - [BIOME]: tint follows the world biome.
 */
internal object GlassTint {
    /**
     * The three modes are plain Ints, exposed to Java as static fields.
     */
    @JvmField
    val CLEAR = 0

    @JvmField
    val STAINED = 1

    @JvmField
    val BIOME = 2

    /**
     * Compose snapshot state, so composables reading it recompose on change; it holds CLEAR,
     * STAINED or BIOME.
     */
    @JvmStatic
    var mode by mutableIntStateOf(CLEAR)
}
