/*
 * Supplies the credits destination's content; its lambda renders Credits and leaves the back stack
 * entry unused.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.melmevik.oneconfig.internal.ui.screens.Credits

/**
 * The receiver and parameter shape matches the content lambda that Navigation Compose destinations
 * take.
 */
val creditsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    @Composable get() = {
        Credits()
    }
