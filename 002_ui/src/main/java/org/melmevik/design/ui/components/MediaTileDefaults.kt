/*
 * Fixed dp and float defaults for a media tile's ratio, selection dot, scrim and subtitle.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Default sizing tokens for [MediaTile]. */
@ExperimentalDesignUiApi
public object MediaTileDefaults {
    @JvmField
    public val aspectRatio: Float = 16f / 9f
    public val selectDotSize: Dp = 22.dp
    public val selectDotRing: Dp = 1.5.dp
    @JvmField
    public val scrimAlpha: Float = 0.75f
    @JvmField
    public val scrimStart: Float = 0.45f
    @JvmField
    public val subtitleAlpha: Float = 0.7f
}
