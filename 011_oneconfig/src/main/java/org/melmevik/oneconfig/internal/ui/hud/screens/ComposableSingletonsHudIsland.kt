/*
 * Holds composable lambdas for the HUD island: a square spacer of ISLAND_CONTROL size and two
 * separate lambdas that each render IslandBrand.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val hudIslandSpacer: @Composable () -> Unit = {
    Spacer(Modifier.size(ISLAND_CONTROL))
}

internal val islandBrandFirst: @Composable () -> Unit = {
    IslandBrand()
}

internal val islandBrandSecond: @Composable () -> Unit = {
    IslandBrand()
}
