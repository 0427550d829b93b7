/*
 * Keeps two composable lambdas as object fields so the same instances are reused: one draws the
 * themes header and the other a round badge with a small icon. Both read LocalTheme.current, so
 * their colors follow whichever theme is provided where they are composed.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Composable singletons used by lambda expressions in `Themes.kt`.
 */
object `ComposableSingletons$ThemesKt` {
    internal val `lambda$-111766983` = @Composable {
        ThemesHeader()
    }

    // Round badge with the profiles icon.
    internal val `lambda$1875728095` = @Composable {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(LocalTheme.current.componentBackground, shape = CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is fixed at 8 dp and centered in the circle, which fills whatever space its
            // caller gives.
            Icon("profiles", LocalTheme.current.textColor, Modifier.size(8.dp))
        }
    }
}
