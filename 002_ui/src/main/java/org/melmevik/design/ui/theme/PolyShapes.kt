package org.melmevik.design.ui.theme

import androidx.compose.ui.graphics.Shape

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Corner shapes used by the theme.
 */
@ExperimentalDesignUiApi
public class PolyShapes(
    public val small: Shape,
    public val medium: Shape,
    public val large: Shape,
    public val field: Shape,
    public val pill: Shape,
    public val circle: Shape,
)
