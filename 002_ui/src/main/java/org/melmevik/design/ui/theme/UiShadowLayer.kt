/*
 * One shadow layer in dp plus its color; buildTokenTheme's shadowLayer turns each ShadowLayer
 * token into one of these.
 */
package org.melmevik.design.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
@Immutable
public class UiShadowLayer internal constructor(
    public val offsetX: Dp,
    public val offsetY: Dp,
    public val blur: Dp,
    public val spread: Dp,
    public val color: Color,
)
