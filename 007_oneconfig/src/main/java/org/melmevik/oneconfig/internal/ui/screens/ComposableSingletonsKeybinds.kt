/*
 * Keeps a lazy-list item lambda in one object field, drawing a full-width rule in the current
 * theme's border color.
 */
@file:Suppress("unused", "FunctionName", "ObjectPropertyName", "PropertyName")

package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Compose compiler lambda-memoization singleton for Keybinds: a full-width separator
 * line drawn in the theme's border color.
 */
public object `ComposableSingletons$KeybindsKt` {
    /**
     * Modifier order matters here: padding comes before height, so the item is 25 dp tall in all
     * (12 + 1 + 12), and the background, applied after height, fills only the middle 1 dp.
     */
    internal val `lambda$-1777500904`: @Composable (LazyItemScope.() -> Unit) = {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp)
                    .height(1.dp)
                    .background(LocalTheme.current.borderColor),
        )
    }
}
