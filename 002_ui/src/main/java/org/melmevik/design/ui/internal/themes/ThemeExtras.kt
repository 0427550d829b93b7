package org.melmevik.design.ui.internal.themes

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Sampled palette knowledge, kept outside [UITheme] and keyed on [UITheme.previewImage].
 */
private val palettes = mutableStateMapOf<String, PaletteInfo>()

// Reading the extras map inside a composition registers a snapshot read, so a later write
// triggers recomposition.
val UITheme.palette: PaletteInfo? get() = palettes[previewImage]

/** Attaches extractor knowledge to a theme and returns it. */
fun UITheme.withPalette(info: PaletteInfo): UITheme = apply {
    // Themes that share a preview image share one palette, and a later call replaces the earlier
    // one.
    palettes[previewImage] = info
}

/** Forgets the palette stored under [id]. */
fun clearPalette(id: String) {
    // The id is a preview image key, as used by withPalette.
    palettes.remove(id)
}
