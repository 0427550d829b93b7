package org.melmevik.design.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Accent colors: the solid fill, its on-color and the focus ring. */
@ExperimentalDesignUiApi
@Immutable
public class UiAccent internal constructor(
    public val solid: Color,
    public val onSolid: Color,
    public val ring: Color,
)
