/*
 * Sets up a composition root whose wrapping depends on layer: the host local is provided first,
 * Hud skips feedback hosts, and Screen nests feedback hosts inside the root menus.
 */
package org.melmevik.design.ui.host

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.components.ContextMenuRoot
import org.melmevik.design.ui.components.FeedbackHosts
import org.melmevik.design.ui.components.ProvideTextContextMenu
import org.melmevik.design.ui.components.WithoutFeedbackHosts
import org.melmevik.design.ui.theme.ProvidePolyTheme

/**
 * provideTheme defaults to true only for Hud, so a Screen root applies the theme only when asked.
 */
@ExperimentalDesignUiApi
@Composable
public fun PolyRoot(
    owner: Any?,
    layer: PolyLayer? = PolyLayer.Screen,
    provideTheme: Boolean = layer == PolyLayer.Hud,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalPolyHost provides DesignUi.current) {
        when (layer) {
            PolyLayer.Hud -> WithoutFeedbackHosts {
                // With the theme on, Hud content gets no root menus here.
                if (provideTheme) ProvidePolyTheme(content = content) else RootMenus(content)
            }

            PolyLayer.Screen -> RootMenus {
                FeedbackHosts(owner) { if (provideTheme) ProvidePolyTheme(content = content) else content() }
            }

            // A null layer renders nothing, content included.
            null -> Unit
        }
    }
}

@Composable
private fun RootMenus(content: @Composable () -> Unit) {
    ProvideTextContextMenu {
        ContextMenuRoot(content)
    }
}
