package org.melmevik.design.ui.internal.themes

/**
 * What the accent picker and default resolution need for one palette [group] with its [label].
 */
class PaletteInfo(
    val group: String,
    val label: String,
    /** This palette's accents. */
    val accents: List<PaletteAccentOption>,
    /** Index into [accents] of the default accent; used when no valid picker choice is set. */
    val defaultAccent: Int,
)
