package org.melmevik.design.ui.internal.themes

import androidx.compose.ui.graphics.Color

/**
 * One pickable accent for a palette.
 */
class PaletteAccentOption(val name: String, val color: Color)
