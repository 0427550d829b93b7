package org.melmevik.design.ui.theme

import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.internal.themes.contrastRatio

/** The contrast ratio (1 to 21) of [color] seen over [background]. */
fun contrastAgainst(color: Color, background: Color): Float = color.contrastRatio(background)
