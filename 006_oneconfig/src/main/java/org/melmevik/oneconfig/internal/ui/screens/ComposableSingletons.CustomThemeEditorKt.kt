/*
 * Shows the custom-theme caption, passing a translation key and English text to translated.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.internal.ui.components.translated

val `lambda$-1440908607`: @Composable () -> Unit = {
    ThemeCaption(translated("oneconfig.themes.caption.custom", "Make your own from any theme"))
}
