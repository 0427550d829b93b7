/*
 * Supplies the themes destination's content, a lambda that renders Themes and ignores the back
 * stack entry.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.melmevik.oneconfig.internal.ui.screens.Themes

val themesScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    @Composable get() = {
        Themes()
    }
