/*
 * Placement and size of one labelled key with an optional arrow; width and height default to one
 * unit.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.design.ui.components.ArrowDirection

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
     * Built on each read, so "A" yields "key:A".
     */
    val id: String get() = "key:$name"
}
