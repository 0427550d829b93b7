/*
 * Stores shared composable lambdas for the HUD island: a blank spacer with a fixed size and two
 * lambdas that each draw the island brand.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object `ComposableSingletons$HudIslandKt` {
    /**
     * Takes up the space of one island control without drawing anything.
     */
    internal val `lambda$598078170`: @Composable () -> Unit = {
        Spacer(Modifier.size(ISLAND_CONTROL))
    }

    internal val `lambda$-79581892`: @Composable () -> Unit = {
        IslandBrand()
    }

    internal val `lambda$-146459696`: @Composable () -> Unit = {
        IslandBrand()
    }
}
