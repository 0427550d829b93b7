package org.melmevik.design.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Foreground / text colours. */
@ExperimentalDesignUiApi
@Immutable
public class UiTextColors(
    public val primary: Color,
    public val secondary: Color,
    public val link: Color,
    public val disabled: Color,
)
