/*
 * Groups the entries laid out in one row, with the row's height and widths.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

internal data class HudLibraryRow(
    val entries: List<HudLibraryEntry>,
    val height: Int,
    val widths: List<Int>,
)
