/*
 * Holds two composable lambdas as fields of one object, each shaped to run inside an
 * AnimatedContentScope with a NavBackStackEntry and to draw a single screen.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.melmevik.oneconfig.internal.ui.screens.Hotwire
import org.melmevik.oneconfig.internal.ui.screens.HotwireAdd

/**
 * Holds lambdas for composable functions that are only instantiated once.
 */
object `ComposableSingletons$HotwireKt` {
    /**
     * Draws Hotwire, called with no arguments taken from the entry.
     */
    internal val `lambda$2120690633`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { Hotwire() }
    /**
     * Draws HotwireAdd in the same way.
     */
    internal val `lambda$_1374797056`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { HotwireAdd() }
}
