/*
 * Groups a theme's shadow settings: an enabled flag, a color, and ordered layer lists for raised,
 * dropdown and dialog, each possibly empty.
 */
package org.melmevik.design.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
@Immutable
public class UiShadows internal constructor(
    public val enabled: Boolean,
    public val color: Color,
    public val raised: List<UiShadowLayer>,
    public val dropdown: List<UiShadowLayer>,
    public val dialog: List<UiShadowLayer>,
)
