/*
 * Composable destination bodies for the changelog screen, shown either with no argument or for a
 * single entry.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import org.melmevik.oneconfig.internal.ui.screens.Changelog

val ChangelogScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { Changelog() }

/**
 * Decodes the typed ChangeLogEntryRoute from the entry's arguments and passes its idx on to
 * Changelog.
 */
val ChangelogEntryScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { route ->
    val data = route.toRoute<ChangeLogEntryRoute>()
    Changelog(data.idx)
}
