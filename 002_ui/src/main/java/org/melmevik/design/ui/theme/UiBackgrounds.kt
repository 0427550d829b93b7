package org.melmevik.design.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Background layers, lowest (sunken) → highest (overlay). */
@ExperimentalDesignUiApi
@Immutable
public class UiBackgrounds internal constructor(
    public val well: Color,
    public val page: Color,
    public val chrome: Color,
    public val surface: Color,
    public val control: Color,
    public val overlay: Color,
)
