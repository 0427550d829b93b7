/*
 * Supplies the preferences destination's content, a lambda that renders Preferences and ignores
 * the back stack entry.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.melmevik.oneconfig.internal.ui.screens.Preferences

val preferencesScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    @Composable get() = {
        Preferences()
    }
