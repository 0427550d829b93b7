package org.melmevik.oneconfig.internal.ui.themes

/**
 * A palette-editable settings group: its [group] id, display [label], selectable [accents] and the
 * index of the accent used by default ([defaultAccent]). Choices are stored in [PaletteAccent].
 */
class PaletteInfo(
    val group: String,
    val label: String,
    val accents: List<PaletteAccentOption>,
    val defaultAccent: Int,
)
