package org.melmevik.design.ui.internal.themes

import androidx.compose.ui.unit.dp

/** Semantic corner radii. */
object Radii {
    /**
     * Sizes ascend from smallest to largest: 6, 8, 16 and 20 dp.
     */
    val XS = 6.dp
    val SM = 8.dp
    val MD = 16.dp
    val LG = 20.dp
}
