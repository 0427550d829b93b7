package org.melmevik.design.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.components.ContextMenuRoot
import org.melmevik.design.ui.components.FeedbackHosts
import org.melmevik.design.ui.components.ProvideTextContextMenu
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.themes.ThemeWith
import org.melmevik.design.ui.internal.themes.UITheme

/**
 * True once an outer ProvidePolyTheme has installed the context menu and feedback hosts.
 */
private val LocalThemeProvided: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

@ExperimentalDesignUiApi
@Composable
public fun ProvidePolyTheme(theme: PolyThemeData? = null, scaleToUi: Boolean = false, content: @Composable () -> Unit) {
    val nested = LocalThemeProvided.current
    // A nested call without its own theme or scaling only renders its content.
    if (nested && theme == null && !scaleToUi) {
        content()
        return
    }
    DesignUi.host.ensureThemeLoaded()
    // A theme that is not a UITheme is passed on as null.
    ThemeWith(theme as? UITheme, scaleToUi) {
        // Nested calls apply their own theme or scaling but reuse the outer hosts, so only one set
        // of menu and feedback hosts exists.
        if (nested) content()
        else CompositionLocalProvider(
            LocalThemeProvided provides true,
        ) {
            ProvideTextContextMenu {
                ContextMenuRoot {
                    FeedbackHosts(content)
                }
            }
        }
    }
}
