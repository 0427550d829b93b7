/*
 * Holds one composable lambda, kept in an object field so the same instance is reused, that
 * renders ThemeCaption with the translated custom-theme caption.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * Composable singletons used by lambda expressions in `CustomThemeEditor.kt`.
 */
object `ComposableSingletons$CustomThemeEditorKt` {
    internal val `lambda$-869657374` = @Composable {
        ThemeCaption(translated("oneconfig.themes.caption.custom", "Make your own from any theme"))
    }
}
