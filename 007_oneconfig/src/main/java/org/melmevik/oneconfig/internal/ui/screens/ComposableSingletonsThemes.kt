@file:Suppress("unused", "FunctionName", "ObjectPropertyName", "PropertyName")

package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable

/**
 * Compose compiler lambda-memoization singleton for Themes: the themes header slot.
 */
public object `ComposableSingletons$ThemesKt` {
    /**
     * A single shared instance, so the header slot lambda is not rebuilt on each use.
     */
    internal val `lambda$-111766983`: @Composable () -> Unit = {
        ThemesHeader()
    }
}
