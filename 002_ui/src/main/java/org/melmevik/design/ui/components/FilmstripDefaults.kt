package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Sizing constants for [Filmstrip].
 *
 * @see Filmstrip
 */
@ExperimentalDesignUiApi
object FilmstripDefaults {

    /** A filmstrip tile's minimum width. */
    val tileMinWidth: Dp = 104.dp

    /** Hard cap on tiles, regardless of container width. */
    @JvmField
    val maxTiles = 9

    /** Resting opacity of a filmstrip thumbnail. */
    @JvmField
    val restAlpha = 0.55f

    /** The strip's inter-tile gap (`s`). */
    val gap: Dp @Composable get() = PolyTheme.current.spacing.s
}
