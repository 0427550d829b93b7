package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import kotlin.Deprecated
import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Defaults for the filmstrip controls.
 *
 * @property tileMinWidth the minimum width of a single tile.
 * @property gap the gap between tiles.
 * @property maxTiles the most tiles the strip draws.
 * @property restAlpha the tile alpha for non-selected tiles.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.FilmstripDefaults. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "FilmstripDefaults",
        "org.melmevik.design.ui.components.FilmstripDefaults",
    ),
)
@ExperimentalOneConfigUiApi
object FilmstripDefaults {
    /**
     * tileMinWidth is a plain Dp, but gap can only be read during composition.
     */
    val tileMinWidth: Dp get() = org.melmevik.design.ui.components.FilmstripDefaults.tileMinWidth
    val gap: Dp @Composable get() = org.melmevik.design.ui.components.FilmstripDefaults.gap
    /**
     * Unlike the values above, these are compile-time constants kept here rather than read from
     * design-ui. Callers inline them, so a change only reaches callers once they are recompiled. A
     * restAlpha of 0.55f draws non-selected tiles at 55% opacity.
     */
    const val maxTiles: Int = 9
    const val restAlpha: Float = 0.55f
}
