/*
 * Forwards contrast and legibility helpers on Color to the design-ui functions of the same names,
 * which OneConfigUITheme uses for its status, on-color and muted-text tokens.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.theme.contrastAgainst as designContrastAgainst
import org.melmevik.design.ui.theme.legibleOn as designLegibleOn
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.theme.contrastAgainst. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.contrastAgainst(other = other)", "org.melmevik.design.ui.theme.contrastAgainst"),
)
@ExperimentalOneConfigUiApi
fun Color.contrastAgainst(other: Color): Float = designContrastAgainst(other)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.theme.legibleOn. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.legibleOn(surface = surface, minContrast = minContrast)", "org.melmevik.design.ui.theme.legibleOn"),
)
@ExperimentalOneConfigUiApi
fun Color.legibleOn(surface: Color, minContrast: Float = 4.5f): Color = designLegibleOn(surface, minContrast)
