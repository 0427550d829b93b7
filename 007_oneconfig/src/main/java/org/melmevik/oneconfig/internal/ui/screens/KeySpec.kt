package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.api.ui.v1.components.ArrowDirection

/** One physical key of the layout, positioned and sized in key units. */
internal class KeySpec(
    val name: String,
    val label: String,
    val x: Float,
    val y: Float,
    val w: Float = 1f,
    val h: Float = 1f,
    val arrow: ArrowDirection? = null,
) {
    /**
     * Derived from name on each read; a key named Q gives "key:Q".
     */
    val id: String get() = "key:$name"
}
