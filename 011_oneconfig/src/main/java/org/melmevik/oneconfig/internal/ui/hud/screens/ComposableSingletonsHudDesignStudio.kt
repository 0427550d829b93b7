/*
 * Defines composable lambdas for the HUD library screen: the empty-list placeholder, sized to the
 * lazy list's parent width, and a compact primary button that opens an external mod page in the
 * browser.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.ControlStyle
import org.melmevik.design.ui.components.EmptyState
import org.melmevik.design.ui.components.TextButton
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.utils.v1.NetworkUtils

// Shown when the HUD library has no entries.
internal val hudLibraryEmptyItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        translated("oneconfig.hud.library.empty", "No HUDs found"),
        Modifier.fillParentMaxWidth(),
        "search",
    )
}

/**
 * The click handler is wrapped in remember so the same lambda instance is kept across
 * recompositions instead of being recreated.
 */
internal val evergreenButton: @Composable () -> Unit = {
    TextButton(
        translated("oneconfig.hud.library.evergreen_action", "Get EvergreenHUD"),
        "external-link",
        remember { { NetworkUtils.browseLink("https://modrinth.com/mod/evergreenhud") } },
        style = ControlStyle.Primary,
        size = ControlSize.Compact,
    )
}
