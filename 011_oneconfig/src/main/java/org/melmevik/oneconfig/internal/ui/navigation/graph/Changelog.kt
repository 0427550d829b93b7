/*
 * Supplies the changelog destination's content, rendering Changelog without reading the back stack
 * entry.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.melmevik.oneconfig.internal.ui.screens.Changelog

val changelogScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    /**
     * The getter has no backing field, so each read builds a new lambda.
     */
    @Composable get() = {
        Changelog()
    }
