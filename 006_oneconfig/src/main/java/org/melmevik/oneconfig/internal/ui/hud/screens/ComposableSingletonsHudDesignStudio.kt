/*
 * Holds shared composable lambdas for the HUD design studio screen. One is an empty-state row for
 * a lazy list and the other is a compact primary text button that opens a web page in the browser.
 * Each lambda lives as a single object-level value, so callers reuse one instance instead of
 * building a new lambda each time.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.utils.v1.NetworkUtils

/**
 * The empty-state lambda takes LazyItemScope as its receiver because fillParentMaxWidth needs it.
 * The click handler is wrapped in remember so it keeps one callback across recompositions. Labels
 * pass through translated, with English fallback text.
 */
internal object `ComposableSingletons$HudDesignStudioKt` {
    // Shown in the HUD library list when no HUDs are available
    internal val `lambda$2078728252`: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            translated("oneconfig.hud.library.empty", "No HUDs found"),
            Modifier.fillParentMaxWidth(),
            "search",
        )
    }

    // Button that opens the EvergreenHUD project page
    internal val `lambda$21280666`: @Composable () -> Unit = {
        TextButton(
            translated("oneconfig.hud.library.evergreen_action", "Get EvergreenHUD"),
            "external-link",
            remember { { NetworkUtils.browseLink("https://modrinth.com/mod/evergreenhud") } },
            style = ControlStyle.Primary,
            size = ControlSize.Compact,
        )
    }
}
