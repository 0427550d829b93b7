package org.melmevik.design.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** One semantic status family: **solid** (filled), **text** (label on a surface), **subtle** (tint), **border**. */
@ExperimentalDesignUiApi
@Immutable
public class UiStatusColors internal constructor(
    public val solid: Color,
    /** Text sitting on a [solid] fill. */
    public val onSolid: Color,
    /** Foreground on a normal surface. */
    public val text: Color,
    /** Tint for backgrounds. */
    public val subtle: Color,
    /** Edge color. */
    public val border: Color,
)
