/*
 * Composable destination body for the preferences screen; it reads nothing from the back-stack
 * entry and calls Preferences with no arguments.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.melmevik.oneconfig.internal.ui.screens.Preferences

val PreferencesScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { Preferences() }
