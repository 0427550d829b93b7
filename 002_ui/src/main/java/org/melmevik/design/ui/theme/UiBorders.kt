/*
 * Holds a theme's three border colors, filled by buildTokenTheme from borderSubtle, borderControl
 * and borderSelected.
 */
package org.melmevik.design.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
@Immutable
public class UiBorders internal constructor(
    public val subtle: Color,
    public val control: Color,
    public val selected: Color,
)
