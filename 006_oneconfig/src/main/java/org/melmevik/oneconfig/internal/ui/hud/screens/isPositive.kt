package org.melmevik.oneconfig.internal.ui.hud.screens

/** Returns true when the value is greater than zero. */
private fun isPositive(it: Int): Boolean {
    // Zero and negative values both give false.
    return it > 0
}
