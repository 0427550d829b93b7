/*
 * Builds the HUD editor's animated screen content: a full-size box that supplies shared lifecycle
 * and view-model owners, applies the theme and shows the HUD design studio.
 */
package org.melmevik.oneconfig.internal.ui.compose.impls

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.hud.screens.HudDesignStudio
import org.melmevik.oneconfig.internal.ui.shell.Lifecycle
import org.melmevik.oneconfig.internal.ui.shell.OCViewModelStoreOwner
import org.melmevik.oneconfig.internal.ui.themes.Theme

/**
 * The lambda is an extension on AnimatedVisibilityScope so it fits animated-visibility content
 * slots; the body never uses that scope.
 */
internal val HudEditorUIScreenAnimated: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(Modifier.fillMaxSize()) {
        // Inside the studio, lifecycle and viewModel lookups resolve to Lifecycle and
        // OCViewModelStoreOwner rather than to the host's owners.
        CompositionLocalProvider(
            LocalLifecycleOwner provides Lifecycle,
            LocalViewModelStoreOwner provides OCViewModelStoreOwner,
        ) {
            Theme {
                // Leaving the HUD editor goes back to the main OneConfig screen
                HudDesignStudio {
                    // Each time the studio calls this, a new OneConfigUIScreen is created and
                    // passed to the platform screen's display.
                    Platform.screen().display(OneConfigUIScreen())
                }
            }
        }
    }
}
