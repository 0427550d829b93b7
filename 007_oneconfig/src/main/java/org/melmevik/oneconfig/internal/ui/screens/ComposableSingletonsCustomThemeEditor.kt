/*
 * Keeps the custom-theme caption as a single composable lambda field, created once with the
 * object.
 */
@file:Suppress("unused", "FunctionName", "ObjectPropertyName", "PropertyName")

package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * Compose compiler lambda-memoization singleton for CustomThemeEditor: the custom theme
 * caption slot.
 */
public object `ComposableSingletons$CustomThemeEditorKt` {
    /**
     * Passes translated a key and an English string, and shows its result through ThemeCaption.
     */
    internal val `lambda$-1440908607`: @Composable () -> Unit = {
        ThemeCaption(translated(
            "oneconfig.themes.caption.custom",
            "Make your own from any theme",
        ))
    }
}
