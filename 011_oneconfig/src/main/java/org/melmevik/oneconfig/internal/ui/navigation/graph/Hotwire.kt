/*
 * Provides content for two destinations, the Hotwire screen and its add screen, each rendering a
 * screen composable with no route arguments.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.melmevik.oneconfig.internal.ui.screens.Hotwire
import org.melmevik.oneconfig.internal.ui.screens.HotwireAdd

val hotwireScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    @Composable get() = {
        Hotwire()
    }

/**
 * A separate destination from hotwireScreen that also reads nothing from its entry.
 */
val hotwireAddScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    @Composable get() = {
        HotwireAdd()
    }
