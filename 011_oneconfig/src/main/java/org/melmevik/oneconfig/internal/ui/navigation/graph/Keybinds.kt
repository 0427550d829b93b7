/*
 * Supplies the keybinds destination's content, a lambda that renders Keybinds whatever back stack
 * entry is passed in.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.melmevik.oneconfig.internal.ui.screens.Keybinds

val keybindsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    @Composable get() = {
        Keybinds()
    }
