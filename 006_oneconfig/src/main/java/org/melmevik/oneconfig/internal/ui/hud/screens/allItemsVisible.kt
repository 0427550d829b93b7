package org.melmevik.oneconfig.internal.ui.hud.screens

/**
 * Reports whether the list's total item count matches the number of measured item offsets.
 */
private fun allItemsVisible(it: Int, metrics: HudLibraryScrollMetrics): Boolean {
    // Equal counts mean every item has a measured offset.
    return it == metrics.itemOffsets.size
}
