/*
 * Composable destination body for the themes screen; it needs nothing from the back-stack entry
 * and passes no arguments.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.melmevik.oneconfig.internal.ui.screens.Themes

val ThemesScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { Themes() }
