package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.ui.graphics.Color

/** One selectable, named accent in a palette group's picker. */
class PaletteAccentOption(val name: String, val color: Color)
